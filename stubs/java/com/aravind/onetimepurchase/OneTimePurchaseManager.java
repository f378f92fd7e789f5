// Stand-in for the in-house one-time-purchase module (com.aravind.onetimepurchase), which is not available here.
// It keeps what the host app hands over for the offer screen (PremiumOneTime) to use.
package com.aravind.onetimepurchase;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class OneTimePurchaseManager {
    private static String packageName = "";
    private static PremiumOneTime.NotificationListener notificationListener;
    private static OneTimePurchaseCallbacks.HomeListener homeListener;
    private static WeakReference<Activity> host = new WeakReference<>(null);

    public void setup(String packageName, PremiumOneTime.NotificationListener notificationListener, Activity activity,
                      OneTimePurchaseCallbacks.HomeListener homeListener) {
        OneTimePurchaseManager.packageName = packageName;
        OneTimePurchaseManager.notificationListener = notificationListener;
        OneTimePurchaseManager.homeListener = homeListener;
        OneTimePurchaseManager.host = new WeakReference<>(activity);
    }

    static PremiumOneTime.NotificationListener getNotificationListener() {
        return notificationListener;
    }

    static OneTimePurchaseCallbacks.HomeListener getHomeListener() {
        return homeListener;
    }

    static Activity getHost() {
        return host.get();
    }
}
