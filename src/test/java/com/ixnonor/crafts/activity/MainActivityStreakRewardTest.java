/*
 * Checks when MainActivity shows its streak milestone RewardDialog. Each check writes the streak
 * state into the app prefs, or makes it by a real play, then starts or resumes MainActivity and
 * picks the newest RewardDialog from ShadowDialog's record. dialogFor seeds VideoStreakCount and
 * streakIncreased and asserts that the activity clears the flag. The push-link test instead runs
 * the player activity between a pause/stop and a restart of MainActivity, so the dialog must come
 * from the second onResume.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import couples.relationship.coach.advice.R;
import reward.RewardDialog;
import testing.AppRun;

/** MainActivity's streak milestone dialog (onResume), raised by a video play in the web-view player. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStreakRewardTest {
    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    /** The newest RewardDialog shown, or null. */
    private static RewardDialog rewardDialog() {
        // Every RewardDialog in the list overwrites found, so the last one wins. Dialogs of other
        // types are skipped, and an empty record gives null.
        RewardDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RewardDialog) found = (RewardDialog) d;
        }
        return found;
    }

    private static String text(Dialog d, int id) {
        // The cast and getText assume the id exists in the dialog and is a TextView; a missing id
        // throws NullPointerException rather than failing an assertion.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Starts MainActivity after a play recorded the given streak (flag streakIncreased as given). */
    private static RewardDialog dialogFor(int streak, boolean increased) {
        // Needed because one test calls dialogFor several times. Without the reset, dialogFor(4,
        // true) would still find the dialog left by the 365 call and return it instead of null.
        ShadowDialog.reset();
        // commit writes synchronously, so both values are stored before the activity's lifecycle
        // reads them.
        AppRun.prefs().edit().putInt("VideoStreakCount", streak).putBoolean("streakIncreased", increased).commit();
        AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class));
        // The flag must be cleared whether or not a dialog appeared, for example with the
        // non-milestone 4 as well as with 10.
        assertFalse("the flag is consumed", AppRun.prefs().getBoolean("streakIncreased", false));
        return rewardDialog();
    }

    @Test
    public void videoPlayFromPushLinkShowsTheFirstMilestoneBackInMainActivity() throws Exception {
        ActivityController<MainActivity> main = AppRun.start(MainActivity.class,
                AppRun.intent(MainActivity.class).putExtra("link", "https://deeplinks.example/video/abc123"));
        // The condition is never true, so this only lets one second pass. That gives any early
        // dialog time to show before the null check.
        AppRun.waitFor(() -> false, 1000);
        assertNull(rewardDialog());

        // MainActivity may start other screens first. The loop drains started intents until the
        // SecondMainActivity one, and it ends at null if none was started.
        Intent player = shadowOf(main.get()).getNextStartedActivity();
        while (player != null && !SecondMainActivity.class.getName().equals(player.getComponent().getClassName())) {
            player = shadowOf(main.get()).getNextStartedActivity();
        }
        assertNotNull("the /video link opens the player", player);
        // Stopping main first lets the later restart().start().resume() replay a return from the
        // player, which is when onResume checks the streak.
        main.pause().stop();
        // setup runs create, start and resume on the player with the captured intent. That play is
        // what takes VideoStreakCount from 0 to 1.
        Robolectric.buildActivity(SecondMainActivity.class, player).setup();
        assertEquals(1, AppRun.prefs().getInt("VideoStreakCount", 0));

        // The second resume is the point where the flag set by the play is read and a 1-day
        // milestone dialog is expected.
        main.restart().start().resume();
        RewardDialog dialog = rewardDialog();
        assertNotNull("the milestone dialog is shown on return", dialog);
        assertEquals("Radiant Beginnings", text(dialog, R.id.titleTextView));
        assertEquals("1-day streak!", text(dialog, R.id.streakCountTextView));
    }

    @Test
    public void onlyMilestoneCountsWithTheFlagShowTheDialog() {
        // 10 and 365 are milestone counts with titles of their own; 4 is not a milestone, and 5
        // without the flag shows nothing even before the milestone question.
        RewardDialog ten = dialogFor(10, true);
        assertNotNull(ten);
        assertEquals("Perfect Ten Euphoria", text(ten, R.id.titleTextView));
        assertEquals("10-day streak!", text(ten, R.id.streakCountTextView));
        assertEquals("Yearlong Victory Voyage", text(dialogFor(365, true), R.id.titleTextView));

        assertNull("4 is no milestone", dialogFor(4, true));
        assertNull("no new play, no dialog", dialogFor(5, false));
    }
}
