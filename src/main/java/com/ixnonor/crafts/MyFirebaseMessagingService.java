/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * SplashScreen. onMessageReceived records the raw payload and filters by the "link" key, the
 * user's "notification" preference and the notification permission. showNotification then reads
 * title, body, link, id, big-title flag and image from the data map and picks a channel. It posts
 * a plain notification at once or, when an image URL is given, a big-picture one once Glide
 * delivers the bitmap. Nearly every step has its own try/catch, so one bad field falls back to a
 * default, and a "notificationShown" analytics event with the saved language follows.
 */
package com.ixnonor.crafts;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import couples.relationship.coach.advice.R;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds the last bitmap delivered to a Glide callback; it is shared across messages and
     * overwritten by each image load.
     */
    Bitmap icon_bitmap = null;

    /**
     * Runs only from onMessageReceived after its checks pass. Each field is read in its own try,
     * so a missing key, where get returns null and toString throws, keeps the default of "" or 0.
     * Notifications without an image, or whose setup throws, are posted synchronously; image
     * notifications are posted later from the Glide callback on the main thread.
     */
    private void showNotification(RemoteMessage remoteMessage) {

        try {
            Map<String, String> data = remoteMessage.getData();
            try {
                Log.e("datanotify", data + " ");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String title = "";
            String body = "";
            // With a notification payload only its title is used and body stays empty; otherwise
            // both come from the data keys "title" and "body".
            if(remoteMessage.getNotification()!=null){
                title = remoteMessage.getNotification().getTitle();
            }else{
                try {
                    title = data.get("title").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    body = data.get("body").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String link = "";
            try {
                link = data.get("link").toString();
                // Decoded with the platform default charset before it drives the channel choice
                // and the intent extra.
                link = URLDecoder.decode(link);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int notifyID = 0;
            try {
                // A non-numeric "id" throws and is caught, leaving 0, which the next step
                // replaces.
                notifyID = data.containsKey("id") ? Integer.parseInt(data.get("id").toString()) : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Zero or negative ids are replaced by a time-based id so that separate messages get
            // separate entries.
            if (notifyID <= 0) {
                try {
                    notifyID = generateNotificationId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Boolean show_big_notification = false;
            try {
                // Only the exact string "1" turns the flag on; a missing key or any other value
                // leaves it false.
                show_big_notification = data.get("displaytitle") != null ? data.get("displaytitle").toString().equals("1") : false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            String channelId = "Others";
            try {
                // A decoded link containing "article" goes to the BeautyTips channel and anything
                // else to Others; a failed link read leaves "", which means Others.
                if (link.contains("article")) {
                    channelId = "BeautyTips";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // One-element arrays let the anonymous Glide target assign a new builder and views,
            // since captured locals must be effectively final.
            NotificationCompat.Builder[] mBuilder = new NotificationCompat.Builder[1];
            Intent notificationIntent = new Intent(this, SplashScreen.class);
            // SplashScreen receives the decoded link and the id of the tapped message; NEW_TASK
            // and CLEAR_TOP start it in a task and drop activities above an existing instance.
            notificationIntent.putExtra("link", link);
            notificationIntent.putExtra("notifyID", notifyID);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


            // The current time is cast to int and masked to its low 28 bits, giving a request code
            // that is never negative and usually differs per message, so each notification keeps
            // its own PendingIntent and link extra. FLAG_IMMUTABLE is required for PendingIntents
            // on Android 12 and later.
            PendingIntent intent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() & 0xfffffff, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large);

            if (show_big_notification) {
                expandedView.setTextViewText(R.id.notification_message, title);
                expandedView.setViewVisibility(R.id.notification_message, View.VISIBLE);

            }

            RemoteViews[] contentView_normal = new RemoteViews[]{new RemoteViews(getPackageName(), R.layout.notification_small_new)};


            contentView_normal[0].setTextViewText(R.id.content_title, title);
            if (!body.equals("")) {
                contentView_normal[0].setTextViewText(R.id.content_text, body);
            }


            try {
                // With no "image" key the notification is plain: launcher bitmap as large icon,
                // default sound, and auto-cancel on tap.
                if (data.get("image") == null) {
                    Log.d("datanotify", "5");
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher1);
                    mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setLargeIcon(icon)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(intent);
                    NotificationManager  notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyID, mBuilder[0].build());
                } else {
                    String imageUrl = data.get("image").toString();
                    // The query string is dropped before loading; for example "pic.jpg?w=200"
                    // becomes "pic.jpg".
                    if (imageUrl.contains("?")) {
                        String[] urlParts = imageUrl.split("\\?");
                        if (urlParts.length > 0 && urlParts[0] != null) {
                            imageUrl = urlParts[0];
                        }
                    }


                    Log.e("datanotify", imageUrl + " ");
                    // An image notification needs a non-empty URL. An empty value, or one that was
                    // only a query string such as "?w=200", goes to the plain branch below.
                    if (imageUrl != null && !imageUrl.equals("")) {
                        String finalTitle = title;
                        String finalBody = body;
                        String finalChannelId = channelId;
                        int finalNotifyID = notifyID;
                        // Loading is asynchronous, so showNotification returns and logs its
                        // analytics event before this notification is posted. The final copies
                        // exist because title, body, channelId and notifyID are reassigned above
                        // and cannot be captured directly.
                        Glide.with(getApplicationContext()).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap imageBitmap, Transition<? super Bitmap> transition) {

                                try {
                                    Log.e("datanotify", "onResourceReady " );


                                    // Stored in the shared field, so the next message's load
                                    // replaces it.
                                    icon_bitmap = imageBitmap;

                                    try {
                                        Log.e("datanotify", "after loading ");

                                        if (icon_bitmap != null) {
                                            expandedView.setImageViewBitmap(R.id.notification_img, icon_bitmap);
                                        } else {
                                            expandedView.setViewVisibility(R.id.notification_img, View.GONE);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    try {
                                        icon_bitmap.copy(icon_bitmap.getConfig(), true);
                                        if (icon_bitmap != null) {
                                            contentView_normal[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                            contentView_normal[0].setTextViewText(R.id.content_title, finalTitle);
                                            if (!finalBody.equals("")) {
                                                contentView_normal[0].setTextViewText(R.id.content_text, finalBody);
                                                contentView_normal[0].setViewVisibility(R.id.content_text, View.VISIBLE);
                                            }


                                        } else {
                                            Log.d("datanotify", "getCircleBitmap is null");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A null bitmap falls back to the plain style.
                                    if (icon_bitmap == null) {
                                        try {
                                            Log.d("datanotify", "3");
                                            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                                    R.drawable.ic_launcher1);
                                            mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(finalTitle)
                                                    .setContentText(finalBody)
                                                    .setLargeIcon(icon)
                                                    .setAutoCancel(true)
                                                    .setSound(defaultSoundUri)
                                                    .setContentIntent(intent);
                                            NotificationManager  notificationManager =
                                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(finalNotifyID, mBuilder[0].build());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {

                                        try {
                                            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                                    R.drawable.ic_launcher1);
                                            // On success the downloaded bitmap becomes the
                                            // expanded big picture, while the launcher icon stays
                                            // as the large icon.
                                            mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(finalTitle)
                                                    .setContentText(finalBody)
                                                    .setLargeIcon(icon)
                                                    .setStyle(
                                                            new NotificationCompat.BigPictureStyle().bigPicture(imageBitmap)
                                                    )
                                                    .setAutoCancel(true)
                                                    .setSound(defaultSoundUri)
                                                    .setContentIntent(intent);
                                            NotificationManager  notificationManager =
                                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(finalNotifyID, mBuilder[0].build());
                                        } catch (Exception e) {
                                            // If building or posting the big-picture notification
                                            // throws, it is retried once without the large icon.
                                            try {
                                                Log.d("datanotify", "2: " + e.getMessage());
                                                mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                        .setSmallIcon(R.drawable.notifications_icon)
                                                        .setContentTitle(finalTitle)
                                                        .setContentText(finalBody)
                                                        .setStyle(
                                                                new NotificationCompat.BigPictureStyle().bigPicture(imageBitmap)
                                                        )
                                                        .setAutoCancel(true)
                                                        .setSound(defaultSoundUri)
                                                        .setContentIntent(intent);
                                                NotificationManager  notificationManager =
                                                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                notificationManager.notify(finalNotifyID, mBuilder[0].build());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            // A failed download still posts a notification, in the plain style
                            // with the same id, channel and tap intent.
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                try {
                                    Log.d("datanotify", "on load failed normal notifiation");
                                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                            R.drawable.ic_launcher1);
                                    mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                            .setSmallIcon(R.drawable.notifications_icon)
                                            .setContentTitle(finalTitle)
                                            .setContentText(finalBody)
                                            .setLargeIcon(icon)
                                            .setAutoCancel(true)
                                            .setSound(defaultSoundUri)
                                            .setContentIntent(intent);
                                    NotificationManager  notificationManager =
                                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.notify(finalNotifyID, mBuilder[0].build());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Log.d("datanotify", "4");
                        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_launcher1);
                        mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                                .setSmallIcon(R.drawable.notifications_icon)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setLargeIcon(icon)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(intent);
                        NotificationManager  notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notifyID, mBuilder[0].build());
                    }
                }
            } catch (Exception ex) {
                // Plain notification when the image notification could not be set up
                try {
                    // The id is reused, so if a branch above posted before throwing, this
                    // notification replaces that entry instead of adding a second one.
                    Log.d("datanotify", "6");
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher1);
                    mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setLargeIcon(icon)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(intent);
                    NotificationManager  notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyID, mBuilder[0].build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ex.printStackTrace();
            }

            try {
                // Sent as the "language" parameter, taken from "languageset" and defaulting to
                // "en" when never set.
                Bundle bundle = new Bundle();
                bundle.putString("language",
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                // Logged whether the notification was posted at once, failed, or is still waiting
                // on Glide.
                FirebaseAnalytics.getInstance(this).logEvent("notificationShown", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Entry point for every incoming message. The raw data string is stored under "notifyreceive"
     * before any filtering, so ignored messages overwrite it too. A notification is shown only
     * when the data has a "link" key, the "notification" preference is true (true when unset) and
     * POST_NOTIFICATIONS is granted.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            boolean send_notification = true;
            try {
                // If the read fails, the default of true stays.
                send_notification = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("notification", true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("notifyreceive", remoteMessage.getData().toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Messages without a "link" data key are recorded but never shown.
            if (data.containsKey("link") && send_notification) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Read again just before showing, with the same key and default as above.
                    boolean notification = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("notification", true);
                    if (notification) {
                        showNotification(remoteMessage);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs only that a refresh happened, not the token value, and passes the token to
     * sendRegistrationToServer.
     */
    @Override
    public void onNewToken(String token) {
        try {
            Log.d("MyFirebaseMsgService", "Refreshed token");
            sendRegistrationToServer(token);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds an id from the current day of month, hour, minute and second as eight digits. The day
     * is at least 01, so the value is between 1000000 and 31235959, well within int. Ids repeat
     * each month, and two messages in the same second share an id, so the later one replaces the
     * earlier. Returns 0 only if formatting or parsing throws.
     */
    public int generateNotificationId() {
        int timestamp = 0;
        try {
            Date date = new Date();
            // Locale.US keeps ASCII digits, so parseInt succeeds whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.US);

            timestamp = Integer.parseInt(sdf.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }
}
