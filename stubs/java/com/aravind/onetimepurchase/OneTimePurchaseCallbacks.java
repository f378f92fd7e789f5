// Stand-in for the in-house one-time-purchase module (com.aravind.onetimepurchase), which is not available here.
package com.aravind.onetimepurchase;

import android.content.Context;

public class OneTimePurchaseCallbacks {
    /** Called by the offer screen when the user is to be taken to the app's home. */
    public interface HomeListener {
        void onOpenHome(Context context);
    }
}
