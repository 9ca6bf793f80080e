/*
 * Stand-in for the ads SDK's InterstitialAd: the ads service is not rebuilt. Loading always
 * succeeds; show() reports the ad shown and then dismissed, each posted on the main looper, so a
 * callback set right after show() hears both.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        InterstitialAd ad = new InterstitialAd();
        ad.mainHandler.post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored and nothing is drawn; only the two callbacks run, unlike the SDK's
     * full-screen ad.
     */
    public void show(Activity activity) {
        mainHandler.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        mainHandler.post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
