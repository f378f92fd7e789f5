/*
 * Runs as a WorkManager job whose doWork only picks its extra, id and strings and delegates to
 * remind, which WmPremiumlNotify reuses with its own values.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import couples.relationship.coach.advice.R;

/**
 * The one-off "new premium" reminder MainActivity schedules for 10:00 after the first launch. Its tap opens the app
 * with fromEnterPremiumIntro and the paywall (fromCardView = fromCardNotifyPremium). Paying users get none.
 */
public class WmPremiumNewNotify extends Worker {
    /**
     * The ids 2101, 2102 and 2103 differ per reminder kind, so one reminder never replaces another
     * in the shade.
     */
    static final int NOTIFY_ID = 2101;

    public WmPremiumNewNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return remind("fromEnterPremiumIntro", NOTIFY_ID, R.string.notify_premium_new_title, R.string.notify_premium_new_text);
    }

    /** Posts the paywall reminder whose tap carries the given extra, unless the user already pays. */
    Result remind(String extra, int notifyId, int title, int text) {
        Context context = getApplicationContext();
        // Paying users are skipped silently; the job still reports success.
        if (!ReminderNotification.isPaying(context)) {
            Intent tap = ReminderNotification.openApp(context);
            tap.putExtra(extra, true);
            // Both premium reminders send the same fromCardView value; only the boolean extra
            // tells them apart.
            tap.putExtra("fromCardView", "fromCardNotifyPremium");
            ReminderNotification.post(context, "Others", notifyId, context.getString(title), context.getString(text), tap);
        }
        // Always success, so WorkManager never retries, even when the post was skipped or failed.
        return Result.success();
    }
}
