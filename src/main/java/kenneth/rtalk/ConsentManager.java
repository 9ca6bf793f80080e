/*
 * Wraps the consent SDK's consent information in one app-wide instance. requestConsent refreshes
 * that information and shows the form when needed, onConsentGathered then starts the ads SDK at
 * most once, and the privacy-options methods let the user open the choice again. isGdpr and
 * hasAllConsents do not use the SDK object and read only the shared preferences.
 */
package kenneth.rtalk;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;

import consent.ConsentInformation;
import consent.OnConsentFormDismissedListener;
import consent.UserMessagingPlatform;

/**
 * Gathers consent through the consent SDK and reads the IAB TCF values that it stores in the
 * default shared preferences.
 */
public class ConsentManager {
    private static ConsentManager instance;
    private final Context context;
    private final ConsentInformation consentInformation;
    private boolean adsStarted = false;

    private ConsentManager(Context context) {
        this.context = context;
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static ConsentManager getInstance(Context context) {
        // Later calls return the instance built by the first call and ignore their own context.
        if (instance == null) instance = new ConsentManager(context);
        return instance;
    }

    /**
     * Updates the consent information, then shows the consent form where one is required. The
     * listener hears the error of either step, or null.
     */
    public void requestConsent(Activity activity, OnConsentFormDismissedListener listener) {
        // Loading the form runs in the success callback because the form can only be decided once
        // the update has finished.
        consentInformation.requestConsentInfoUpdate(activity,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener), listener);
    }

    public void showPrivacyOptions(Activity activity, OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PRIVACY_OPTIONS_REQUIRED;
    }

    /** Starts the ads SDK once, when the consent SDK says ads may be requested. */
    public void onConsentGathered() {
        // Once the ads SDK has started, further calls do nothing. While canRequestAds is false,
        // nothing is set, so a later call can still start the SDK.
        if (!adsStarted && consentInformation.canRequestAds()) {
            adsStarted = true;
            MobileAds.initialize(context);
        }
    }

    public boolean isGdpr(Context context) {
        // A missing key reads as 0, so without TCF data GDPR counts as not applying.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /** True when every purpose has a consent: a non-empty string of '1's. */
    public boolean hasAllConsents(Context context) {
        String purposeConsents = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "");
        // Each character stands for one purpose. "1111" passes, while "1101" and a missing key
        // fail, so a missing key counts as lacking consent.
        return purposeConsents.matches("1+");
    }
}
