/*
 * Launches StreakActivity, takes its StreakFragment, and varies the stored "VideoStreakCount" to
 * see which rewards buildStreakItems marks as unlocked. It checks counts 0, 7, 9 and 365, then the
 * 30-day reward's texts on both sides of its threshold.
 */
package app.reward;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.ixnonor.crafts.fragment.streak.StreakActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/** Which of the 15 rewards the recorded streak unlocks. */
@RunWith(RobolectricTestRunner.class)
public class StreakFragmentTest {
    private StreakFragment fragment;
    private SharedPreferences prefs;

    /** The thresholds of the unlocked rewards for a recorded streak, checking each item's picture and text. */
    private List<Integer> unlockedFor(int streak) {
        // commit writes synchronously, so the value is in place before the items are built.
        prefs.edit().putInt("VideoStreakCount", streak).commit();
        List<Integer> unlocked = new ArrayList<>();
        for (StreakItem item : fragment.buildStreakItems()) {
            if (item.isUnlocked()) {
                unlocked.add(item.count());
                // An unlocked item shows its own icon, and a locked one shows the lock picture.
                assertEquals(item.icon(), item.imageName());
            } else {
                assertEquals("lock-old.png", item.imageName());
            }
        }
        return unlocked;
    }

    @Test
    public void theStreakUnlocksEveryRewardUpToItsCountInclusive() {
        StreakActivity activity = AppRun.start(StreakActivity.class, AppRun.intent(StreakActivity.class)).get();
        fragment = (StreakFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_streak);
        prefs = activity.getSharedPreferences(activity.getPackageName(), 0);

        assertEquals(List.of(), unlockedFor(0));
        // 7 and 9 give the same set, so no threshold lies at 8 or 9. The 7 in the list shows
        // thresholds are inclusive.
        assertEquals(List.of(1, 2, 3, 5, 7), unlockedFor(7));
        assertEquals(List.of(1, 2, 3, 5, 7), unlockedFor(9));
        assertEquals(15, unlockedFor(365).size());

        // Index 6 is the 30-day reward. The preference still holds 365 here, so its text is the
        // unlocked, first-person one.
        StreakItem month = fragment.buildStreakItems().get(6);
        assertEquals("7.png", month.imageName());
        assertEquals("I kept my streak going for 30 days!", month.description());
        unlockedFor(29);
        month = fragment.buildStreakItems().get(6);
        // Locked at 29 days: icon still names the badge, while imageName would be the lock
        // picture.
        assertEquals("7.png", month.icon());
        assertEquals("Keep your streak going for 30 days to unlock this badge.", month.description());
    }
}
