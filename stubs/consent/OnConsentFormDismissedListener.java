/* Stand-in for the consent SDK's listener: called once a consent step ends, with its error or null. */
package consent;

public interface OnConsentFormDismissedListener {
    void onConsentFormDismissed(ConsentError error);
}
