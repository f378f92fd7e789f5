/*
 * Exercises MainActivity.handleDeepLink with share links whose path has the form
 * share/<app>/<text>. A recognised app segment sends ACTION_SEND text straight to that app's
 * package. Any other segment builds a chooser from the apps the package manager reports for
 * text/plain ACTION_SEND, in a fixed order with one package dropped and a mail intent added. When
 * no such app is installed, nothing is started.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The share deep link: shareToSocialApp to a named app, and the app's own chooser (shareViaChooser) for the rest. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityShareTest {
    /**
     * Started fresh in setUp for every test, with its earlier started intents cleared, so share()
     * reads only the intent the link produces.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        activity = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        shadowOf(activity).clearNextStartedActivities();
    }

    private Intent share(String link) throws Exception {
        // Passes an empty second argument, waits 100 ms, then returns the next started intent or
        // null when the link started nothing.
        activity.handleDeepLink(link, "", activity);
        AppRun.waitFor(() -> false, 100);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** An installed app that takes ACTION_SEND text/plain. */
    private static void installSender(String pkg) {
        // Registers a ResolveInfo whose package, activity name and label all come from pkg,
        // against the ACTION_SEND text/plain query, so the activity's lookup of share targets
        // finds it.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Share";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
    }

    @Test
    public void shareLinkSendsTheTextToTheNamedApp() throws Exception {
        // The app segment maps to a fixed package, and the text after it becomes EXTRA_TEXT
        // verbatim, spaces included.
        Intent sent = share("deeplinks.example/share/whatsapp/Try this app");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Try this app", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void otherAppNamesGetTheCustomChooser() throws Exception {
        // Installed in an order unlike the expected one, so the assertions check the chooser's own
        // ordering, not install order.
        for (String pkg : new String[]{"org.notes", "com.android.bluetooth", "com.whatsapp", "com.google.android.gm", "com.riatech.other"}) {
            installSender(pkg);
        }
        Intent chooser = share("deeplinks.example/share/anyone/Try this app");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_with_friends), chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        // EXTRA_INTENT holds the first target, bluetooth; EXTRA_INITIAL_INTENTS hold the rest: the
        // messenger, then the notes app, then a message/rfc822 intent with a fixed subject.
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.bluetooth", first.getComponent().getPackageName());
        assertEquals("Try this app", first.getStringExtra(Intent.EXTRA_TEXT));

        Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(3, rest.length);  // the publisher's own app is left out
        assertEquals("com.whatsapp", ((Intent) rest[0]).getComponent().getPackageName());  // messengers right after bluetooth
        assertEquals("org.notes", ((Intent) rest[1]).getComponent().getPackageName());
        Intent mail = (Intent) rest[2];
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Check out this app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void chooserWithNoAppToShareWithOpensNothing() throws Exception {
        // No sender is installed in this test, so the chooser has no target and handleDeepLink
        // starts nothing.
        assertNull(share("deeplinks.example/share/anyone/Try this app"));
    }
}
