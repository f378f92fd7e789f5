/*
 * Checks the daily video streak through shared preferences, using the keys VideoStreakCount,
 * StreakLastClickTime and streakIncreased. Each test seeds or reads those keys, starts
 * SecondMainActivity with either player extras or plain page extras, and then reads the keys back.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppRun;

/** The daily video streak the web-view screen records when it opens a player page. */
@RunWith(RobolectricTestRunner.class)
public class CookbookWebViewFragmentStreakTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    /** Opens the web-view screen with the extras a video card sends (MainActivity's /video link). */
    private static void playVideo() {
        AppRun.start(SecondMainActivity.class, AppRun.intent(SecondMainActivity.class)
                .putExtra("playerfragment", true).putExtra("code", "abc123"));
    }

    @Test
    public void onlyTheFirstPlayOfANewDayRaisesTheStreak() {
        // The last click is set two days back, so the play below counts as the first of a new day.
        // The count of 4 is expected to become 5, and the streakIncreased flag is expected to be
        // set.
        AppRun.prefs().edit().putInt("VideoStreakCount", 4)
                .putLong("StreakLastClickTime", System.currentTimeMillis() - 2 * DAY).commit();
        playVideo();
        assertEquals(5, AppRun.prefs().getInt("VideoStreakCount", 0));
        assertTrue(AppRun.prefs().getBoolean("streakIncreased", false));

        // Only the flag is reset here, while the count stays at 5. The same-day play below must
        // leave the count at 5 and must not set the flag again.
        AppRun.prefs().edit().putBoolean("streakIncreased", false).commit();
        playVideo();
        assertEquals("a second play the same day keeps the count", 5, AppRun.prefs().getInt("VideoStreakCount", 0));
        assertFalse(AppRun.prefs().getBoolean("streakIncreased", false));
    }

    @Test
    public void aPageThatIsNoPlayerLeavesTheStreakAlone() {
        // This bundle is sent under "fragment"="webview" instead of "playerfragment", so an
        // ordinary page opens. With nothing seeded, the count must stay at its default of 0.
        Bundle page = new Bundle();
        page.putString("url", "https://content.example/articles/page.html");
        page.putString("title", "Page");
        AppRun.start(SecondMainActivity.class, AppRun.intent(SecondMainActivity.class)
                .putExtra("fragment", "webview").putExtra("args", page));
        assertEquals(0, AppRun.prefs().getInt("VideoStreakCount", 0));
        assertFalse(AppRun.prefs().getBoolean("streakIncreased", false));
    }
}
