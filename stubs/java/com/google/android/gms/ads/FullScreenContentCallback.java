// Stand-in for AdMob's full-screen callback (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

/**
 * This stub lacks AdMob's onAdClicked and onAdImpression hooks.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
