/*
 * Reuses the parent's remind with its own tap extra, notification id and strings, so the paying
 * check and tap target stay identical to the one-off reminder.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import couples.relationship.coach.advice.R;

/**
 * The premium reminder MainActivity repeats every 3 days. Its tap opens the app with fromEnterPremiumHome and the
 * paywall (fromCardView = fromCardNotifyPremium). Paying users get none.
 */
public class WmPremiumlNotify extends WmPremiumNewNotify {
    /**
     * Hides the parent's NOTIFY_ID; the different id lets this reminder show alongside the one-off
     * one.
     */
    static final int NOTIFY_ID = 2102;

    public WmPremiumlNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return remind("fromEnterPremiumHome", NOTIFY_ID, R.string.notify_premium_title, R.string.notify_premium_text);
    }
}
