/*
 * Checks the path from a plan card to the plan screen. It opens MainActivity on the courses tab,
 * waits for the first course's plans and taps the card at row 2. Row 0 is the course selector, so
 * that is the second plan. The tap must start DietExploreActivity and store the plan name. The
 * captured intent is then started to check the screen's name, quote and goal list.
 */
package com.ixnonor.crafts.diet_list;

import static com.ixnonor.crafts.diet_list.DietListFragmentTest.FIRST_COURSE;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.nextStarted;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.openDietTab;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.prefs;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.row;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.waitForPlans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The plan screen, opened by a plan card of the courses tab (no interstitial: the stand-in AdMob has no fill). */
@RunWith(RobolectricTestRunner.class)
public class DietExploreActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    private static String text(DietExploreActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aPlanCardOpensThePlanScreenWithThatPlan() throws Exception {
        MainActivity main = openDietTab();
        assertTrue(waitForPlans(main, FIRST_COURSE));
        // Position 2 is the second plan, "Day 2: Say what you need", because position 0 is the
        // course selector.
        row(main, 2).performClick();

        Intent plan = nextStarted(main);
        assertEquals(DietExploreActivity.class.getName(), plan.getComponent().getClassName());
        // The tap stores the chosen plan's name in prefs as well as starting the screen.
        assertEquals("Day 2: Say what you need", prefs().getString("currentPlanName", ""));
        // Robolectric only records the start, so the captured intent is started by hand to build
        // the plan screen.
        DietExploreActivity a = AppRun.start(DietExploreActivity.class, plan).get();
        assertEquals("Day 2: Say what you need", text(a, R.id.dietExploreName));
        assertEquals("Clear is kind.", text(a, R.id.dietExploreQuote));
        // Each goal is a child view of dietExploreGoals, and this plan has two.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.dietExploreGoals)).getChildCount());
    }
}
