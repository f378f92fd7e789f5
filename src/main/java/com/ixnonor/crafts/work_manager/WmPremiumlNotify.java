package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import couples.relationship.coach.advice.R;

/**
 * The premium reminder MainActivity repeats every 3 days. Its tap opens the app with fromEnterPremiumHome and the
 * paywall (fromCardView = fromCardNotifyPremium). Paying users get none.
 */
public class WmPremiumlNotify extends Worker {
    static final int NOTIFY_ID = 2102;

    public WmPremiumlNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (!ReminderNotification.isPaying(context)) {
            Intent tap = ReminderNotification.openApp(context);
            tap.putExtra("fromEnterPremiumHome", true);
            tap.putExtra("fromCardView", "fromCardNotifyPremium");
            ReminderNotification.post(context, "Others", NOTIFY_ID,
                    context.getString(R.string.notify_premium_title), context.getString(R.string.notify_premium_text), tap);
        }
        return Result.success();
    }
}
