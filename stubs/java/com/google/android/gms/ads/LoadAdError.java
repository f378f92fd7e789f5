// Stand-in for AdMob's load error (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
