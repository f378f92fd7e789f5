// Stand-in for AdMob (com.google.android.gms:play-services-ads), an ad service that can't be had here.
// It serves no ads: initialisation completes at once with no adapters.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The library calls back only after initialize has returned, once its adapters have
        // started.
        if (listener != null) listener.onInitializationComplete(new InitializationStatus());
    }
}
