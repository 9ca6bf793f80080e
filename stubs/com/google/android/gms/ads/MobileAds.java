/* Stand-in for the ads SDK's MobileAds: the ads service is not rebuilt, so starting it does nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
