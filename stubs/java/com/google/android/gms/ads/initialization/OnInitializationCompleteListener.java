// Stand-in for AdMob's initialisation listener (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
