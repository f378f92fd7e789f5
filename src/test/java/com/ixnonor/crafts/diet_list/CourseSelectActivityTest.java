/*
 * Tests the course screen, using DietListFragmentTest's shared helpers. It seeds the course list
 * in courseVisibility, starts CourseSelectActivity and checks that the activity hosts the plan
 * list fragment and shows the first course's plans. It then taps the second course chip in the
 * selector row. That must store the course, finish the screen and start MainActivity with
 * fromCourseSelect. The captured intent is then started to check that the courses tab lists the
 * chosen course's plans.
 */
package com.ixnonor.crafts.diet_list;

import static com.ixnonor.crafts.diet_list.DietListFragmentTest.FIRST_COURSE;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.fragmentOf;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.nextStarted;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.prefs;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.row;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.waitForPlans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/**
 * The course screen. The app's links to it (the home page's /courses link, the home tab's courses row) open it
 * only outside MainActivity, and every such page lives in MainActivity, so it starts from its intent (no extras),
 * with the course list MainActivity's start-up fetch stores (courseVisibility).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseSelectActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    @Test
    public void hostsThePlanListAndAChosenCourseOpensTheCoursesTabWithItsPlans() throws Exception {
        // Each entry's package_name becomes currentCourseId when its chip is tapped. commit makes
        // the list readable before the activity starts.
        prefs().edit().putString("courseVisibility", "[{\"name\":\"Better Communication\",\"package_name\":\"couples.course.communication\"},"
                + "{\"name\":\"Rebuilding Trust\",\"package_name\":\"couples.course.trust\"}]").commit();
        CourseSelectActivity a = AppRun.start(CourseSelectActivity.class, AppRun.intent(CourseSelectActivity.class)).get();
        // fragmentOf searches nested fragment managers too, so this checks the container the
        // fragment was added to.
        assertEquals(R.id.fragment_container, fragmentOf(a).getId());
        assertTrue(waitForPlans(a, FIRST_COURSE));

        ((ViewGroup) row(a, 0).findViewById(R.id.dietCourseChips)).getChildAt(1).performClick();
        assertEquals("couples.course.trust", prefs().getString("currentCourseId", ""));
        assertTrue(a.isFinishing());
        Intent back = nextStarted(a);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // fromCourseSelect is the extra that makes MainActivity open on its courses tab rather
        // than the home tab.
        assertTrue(back.getBooleanExtra("fromCourseSelect", false));

        MainActivity main = AppRun.start(MainActivity.class, back).get();
        // The trust course's single plan, not FIRST_COURSE, shows that the choice reached
        // MainActivity through currentCourseId.
        assertTrue(waitForPlans(main, Arrays.asList("Day 1: Small promises")));
        assertEquals(R.id.dietListFragment, main.navController.getCurrentDestination().getId());
    }
}
