/*
 * Handles each alarm broadcast in one of two ways: for a paying user it cancels the repeating
 * alarm, otherwise it posts the one-time offer reminder through ReminderNotification.
 */
package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnonor.crafts.work_manager.ReminderNotification;

import couples.relationship.coach.advice.R;

/**
 * The daily alarm MainActivity sets when the one-time offer is left unbought (request code 106): posts the offer
 * reminder, whose tap opens MainActivity with fromOneTimeNotifiacation = true (the key as MainActivity spells it).
 * Once the user pays, the alarm is cancelled.
 */
public class sendNotification extends BroadcastReceiver {
    static final int NOTIFY_ID = 106;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (ReminderNotification.isPaying(context)) {
                // AlarmManager.cancel matches by request code and an equal Intent, so rebuilding
                // the same broadcast to this receiver with code 106 finds the alarm without
                // needing the original PendingIntent object.
                PendingIntent alarm = PendingIntent.getBroadcast(context, 106, new Intent(context, sendNotification.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
                return;
            }
            // The tap intent from ReminderNotification gets the extra that tells MainActivity the
            // launch came from this reminder.
            Intent tap = ReminderNotification.openApp(context);
            tap.putExtra("fromOneTimeNotifiacation", true);
            ReminderNotification.post(context, "Others", NOTIFY_ID,
                    context.getString(R.string.notify_one_time_title), context.getString(R.string.notify_one_time_text), tap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
