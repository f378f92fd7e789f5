/*
 * Reaches the rewards grid the way a user does. A stored streak of 5 with streakIncreased set
 * makes MainActivity show its RewardDialog at start, and that dialog's View rewards button asks
 * for StreakActivity, which is then built from the same Intent. cell lays the grid out so that a
 * chosen position has a bound holder, and the test clicks one unlocked and one locked reward.
 */
package com.ixnonor.crafts.fragment.streak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.reward.StreakSampleDialog;
import couples.relationship.coach.advice.R;
import reward.RewardDialog;
import testing.AppRun;

/** The rewards grid, reached from MainActivity's milestone dialog ("View rewards"). */
@RunWith(RobolectricTestRunner.class)
public class StreakActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    /** MainActivity after a play that made the streak 5, its milestone dialog's "View rewards" tapped. */
    private static StreakActivity openRewardsFromMilestoneDialog() {
        // Both values go into the preferences named after the package before MainActivity starts
        // and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putInt("VideoStreakCount", 5).putBoolean("streakIncreased", true).commit();
        MainActivity main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog);
        dialog.findViewById(R.id.viewRewardsButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StreakActivity.class.getName(), next.getComponent().getClassName());
        // Builds the rewards screen from the Intent MainActivity asked for, so any extras it
        // carries arrive.
        return Robolectric.buildActivity(StreakActivity.class, next).setup().get();
    }

    private static RecyclerView.ViewHolder cell(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        // Zero specs measure as unspecified, and the layout at 1080 by 4000 pixels gives the
        // scrolled-to cell a bound holder; the assertion fails if the position still has none.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("cell " + position, holder);
        return holder;
    }

    @Test
    public void gridOpensTheShareCardForAnUnlockedRewardAndASampleForALockedOne() {
        StreakActivity rewards = openRewardsFromMilestoneDialog();
        RecyclerView grid = rewards.findViewById(R.id.rewardsRecyclerView);
        // Fifteen reward tiers: position 3 is the 5-day reward and position 4 the 7-day one.
        assertEquals(15, grid.getAdapter().getItemCount());

        cell(grid, 3).itemView.findViewById(R.id.itemLayout).performClick(); // 5 days: unlocked
        Intent share = shadowOf(rewards).getNextStartedActivity();
        assertEquals(StreakRewardActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the reward's day count in writerPageCount.
        assertEquals(5, share.getIntExtra("writerPageCount", 0));

        cell(grid, 4).itemView.findViewById(R.id.itemLayout).performClick(); // 7 days: locked
        // A locked tier shows StreakSampleDialog with its title and starts no activity.
        Dialog sample = ShadowDialog.getLatestDialog();
        assertTrue(sample instanceof StreakSampleDialog);
        assertEquals("Lucky Streak Symphony", ((TextView) sample.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(null, shadowOf(rewards).getNextStartedActivity());
    }
}
