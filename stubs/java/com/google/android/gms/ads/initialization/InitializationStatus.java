// Stand-in for AdMob's initialisation status (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
