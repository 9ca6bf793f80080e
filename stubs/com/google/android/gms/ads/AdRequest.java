/* Stand-in for the ads SDK's AdRequest: the ads service is not rebuilt, a request carries nothing. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
