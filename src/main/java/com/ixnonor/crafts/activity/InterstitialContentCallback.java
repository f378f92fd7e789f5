/*
 * Reacts to each outcome of a shown interstitial. Every outcome clears MainActivity's shared
 * static ad slot and loaded flag. The two final outcomes, dismissed and failed to show, open the
 * list described by the constructor's four values through activity.openVideoList. Only failure
 * asks MainActivity for a fresh load, because no ad was used up.
 */
package com.ixnonor.crafts.activity;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Follows the interstitial shown before a category/tag list (MainActivity.showAdThenOpenItem): once the ad is
 * closed, or could not be shown, the ad is dropped and the list opens.
 */
public class InterstitialContentCallback extends FullScreenContentCallback {
    private final MainActivity activity;
    private final String code;
    private final String name;
    private final boolean isTag;
    private final boolean slidingEnabled;

    /**
     * The four values are held only so they can be passed unchanged to openVideoList once the ad
     * is gone.
     */
    public InterstitialContentCallback(MainActivity activity, String code, String name, boolean isTag, boolean slidingEnabled) {
        this.activity = activity;
        this.code = code;
        this.name = name;
        this.isTag = isTag;
        this.slidingEnabled = slidingEnabled;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // one interstitial per run: showAdThenOpenItem shows none once this is set
        MainActivity.setFirstTimeAdsShown(true);
        // an interstitial can be shown once only
        MainActivity.setInterstitialAd(activity, null);
        MainActivity.setInterstitialLoaded(false);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("showads", "ad dismissed");
        MainActivity.setInterstitialAd(activity, null);
        MainActivity.setInterstitialLoaded(false);
        // On dismissal the list finally opens, and no new ad is loaded at this point.
        activity.openVideoList(code, name, isTag, slidingEnabled);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("showads", "ad failed to show: " + adError);
        MainActivity.setInterstitialAd(activity, null);
        MainActivity.setInterstitialLoaded(false);
        activity.openVideoList(code, name, isTag, slidingEnabled);
        // nothing was shown: have another ad ready for the next list
        activity.loadInterstitialAd();
    }
}
