/*
 * Shared helpers for the reminder workers. Each worker builds its tap Intent with openApp, adds
 * its own extras, and hands it to post, which checks the user's two opt-outs, makes sure the
 * channel exists, and posts under the worker's own notification id. isPaying and the opt-out check
 * both read the preferences file named after the package.
 */
package com.ixnonor.crafts.work_manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ixnonor.crafts.activity.MainActivity;

import couples.relationship.coach.advice.R;

/**
 * Posts the app's local reminders (premium offers, streak, one-time offer) on the channels MainActivity creates
 * ("BeautyTips": tips, "Others": everything else). A tap opens MainActivity with the extras given.
 */
public class ReminderNotification {

    /** The "is paying" test the app uses for ads and offers. */
    public static boolean isPaying(Context context) {
        // Any one of the five flags counts as paying; missing keys read as false, so a fresh
        // install is not paying.
        android.content.SharedPreferences p = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return p.getBoolean("purchased", false) || p.getBoolean("monthlySubscribed", false)
                || p.getBoolean("sixMonthSubscribed", false) || p.getBoolean("ConsumablePremiumFullApp", false)
                || p.getBoolean("premiumapp", false);
    }

    /** Intent to MainActivity, for a notification tap. */
    public static Intent openApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the activity start from a worker's non-activity context; CLEAR_TOP
        // finishes any activities above an existing MainActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** Shows the notification unless the user turned notifications off (setting or system). */
    public static boolean post(Context context, String channelId, int notifyId, String title, String text, Intent tap) {
        try {
            // The in-app switch defaults to true, so a user who never touched it still gets
            // reminders.
            if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("notification", true)) {
                return false;
            }
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O on; a missing channel is created here with the
            // same names, so a post never targets a channel that isn't there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
                boolean tips = "BeautyTips".equals(channelId);
                NotificationChannel channel = new NotificationChannel(channelId,
                        tips ? "Tips and Suggestions" : "Others", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(tips ? "Weekely Tips" : "All other notifications");
                manager.createNotificationChannel(channel);
            }
            // Using notifyId as the request code gives each reminder its own PendingIntent;
            // FLAG_UPDATE_CURRENT replaces the stored extras with this tap's, and FLAG_IMMUTABLE
            // is required from Android 12 on.
            PendingIntent pending = PendingIntent.getActivity(context, notifyId, tap,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.notifications_icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setAutoCancel(true)
                    .setContentIntent(pending);
            // A later post with the same id replaces the earlier notification of that kind rather
            // than adding a second one.
            manager.notify(notifyId, builder.build());
            return true;
        } catch (Exception e) {
            // Any failure returns false; nothing is rethrown to the worker.
            e.printStackTrace();
            return false;
        }
    }
}
