/*
 * Reads the saved streak count, picks a counted or plain message, and posts it on the "BeautyTips"
 * channel through ReminderNotification.post, which applies the user's opt-outs. Unlike the premium
 * reminders, it makes no paying check.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import couples.relationship.coach.advice.R;

/**
 * The daily streak reminder MainActivity schedules 24 hours after the day's first launch: keep the streak
 * (pref VideoStreakCount) going. Its tap opens the app.
 */
public class WmStreakNotify extends Worker {
    static final int NOTIFY_ID = 2103;

    public WmStreakNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // For example, 5 fills the count into notify_streak_text_count, while 0 or a never-saved
        // key gives the plain notify_streak_text.
        int streak = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("VideoStreakCount", 0);
        String text = streak > 0 ? context.getString(R.string.notify_streak_text_count, streak)
                : context.getString(R.string.notify_streak_text);
        ReminderNotification.post(context, "BeautyTips", NOTIFY_ID,
                context.getString(R.string.notify_streak_title), text, ReminderNotification.openApp(context));
        // Always success, whether or not post actually showed anything, so the job is never
        // retried.
        return Result.success();
    }
}
