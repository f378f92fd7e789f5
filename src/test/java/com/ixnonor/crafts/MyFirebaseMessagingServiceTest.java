/*
 * Feeds data messages straight into MyFirebaseMessagingService.onMessageReceived and checks what
 * it leaves behind. Each message is stored in the preference "notifyreceive" and may be posted as
 * a notification with the message's id. Tapping it routes through SplashScreen to MainActivity,
 * which opens the linked screen. Shown or not depends on the "notification" preference, the link,
 * and the notification permission. An "image" key moves the notification to another channel as a
 * big picture.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import testing.AppRun;

/** A push handed to the messaging service: stored, posted as a notification whose tap routes its link. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        app = RuntimeEnvironment.getApplication();
        // Posting notifications needs this runtime permission on Android 13 and later.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Arguments alternate key, value. An odd count would index past the end. A fresh service
     * instance handles each message.
     */
    private static void receive(String... keyValues) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("app@fcm");
        for (int i = 0; i < keyValues.length; i += 2) b.addData(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(b.build());
    }

    @Test
    public void pushPostsANotificationWhoseTapOpensTheLinkedArticle() throws Exception {
        // The link arrives percent-encoded and the id "7" becomes the notification id.
        receive("link", "deeplinks.example%2Farticle%2F42", "title", "New article", "body", "Read it", "id", "7");
        assertTrue(prefs().getString("notifyreceive", "").contains("deeplinks.example%2Farticle%2F42"));
        Notification n = notifications().getNotification(7);
        assertNotNull(n);
        assertEquals("BeautyTips", n.getChannelId());
        assertEquals("New article", shadowOf(n).getContentTitle().toString());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, tap).setup().get();
        // Waits up to 10 s because the splash screen starts the next activity later, not during
        // setup.
        assertTrue(AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // SplashScreen hands the link on decoded, "%2F" becoming "/".
        assertEquals("deeplinks.example/article/42", main.getStringExtra("link"));

        MainActivity activity = AppRun.start(MainActivity.class, main).get();
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("BeautyTips"));
        AppRun.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), article.getComponent().getClassName());
        // The article's id is taken from the last segment of the link.
        assertEquals("42", article.getStringExtra("id"));
    }

    @Test
    public void pushWithAnImagePostsABigPictureOnTheOthersChannel() throws Exception {
        receive("link", "deeplinks.example/homePage", "title", "Tonight", "id", "8",
                "image", "https://content.example/img/push/tonight.png?w=600");
        // Waits up to 20 s because the image is fetched before the notification is posted.
        assertTrue(AppRun.waitFor(() -> notifications().getNotification(8) != null, 20000));
        Notification n = notifications().getNotification(8);
        assertEquals("Others", n.getChannelId());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushIsStoredButNotShownWhenNotificationsAreOffOrItHasNoLink() throws Exception {
        // Three messages that must not show. The first has notifications switched off, the second
        // has no link, and the third has the permission denied. The "Off" and "Denied" ones are
        // checked as stored, and the final size check covers all three.
        prefs().edit().putBoolean("notification", false).apply();
        receive("link", "deeplinks.example/homePage", "title", "Off", "id", "9");
        assertTrue(prefs().getString("notifyreceive", "").contains("Off"));
        prefs().edit().putBoolean("notification", true).apply();
        receive("title", "No link", "id", "10");
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        receive("link", "deeplinks.example/homePage", "title", "Denied", "id", "11");
        assertEquals(0, notifications().size());
        assertTrue(prefs().getString("notifyreceive", "").contains("Denied"));
    }

    @Test
    public void newTokenIsTakenIn() {
        ShadowLog.clear();
        // Only the log line under the service's tag is checked.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream().anyMatch(l -> l.msg.equals("Refreshed token")));
    }
}
