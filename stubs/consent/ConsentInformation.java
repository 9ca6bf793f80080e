/*
 * Stand-in for the consent SDK's ConsentInformation. The consent service is not rebuilt: the
 * update answers at once, no consent form is required, and so ads may be requested. The TCF
 * strings that a real consent form writes to the default shared preferences are left as they are.
 */
package consent;

import android.app.Activity;

public class ConsentInformation {
    public static final int PRIVACY_OPTIONS_REQUIRED = 1;
    private static final int PRIVACY_OPTIONS_NOT_REQUIRED = 2;

    public void requestConsentInfoUpdate(Activity activity, Runnable onUpdated, OnConsentFormDismissedListener onFailure) {
        // onFailure is never called and activity is ignored.
        onUpdated.run();
    }

    public boolean canRequestAds() {
        return true;
    }

    public int getPrivacyOptionsRequirementStatus() {
        // Fixed here; the real SDK reports unknown until an update completes.
        return PRIVACY_OPTIONS_NOT_REQUIRED;
    }
}
