/*
 * Starts DietListActivity from a bare intent and checks two things: that it hosts the plan list
 * fragment in fragment_container_diet, and that the list comes to show the first course's plans,
 * polled for up to 15 s by waitForPlans.
 */
package com.ixnonor.crafts.diet_list;

import static com.ixnonor.crafts.diet_list.DietListFragmentTest.FIRST_COURSE;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.fragmentOf;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.waitForPlans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The stand-alone plan list. Nothing in the app starts it, so it starts from its intent (it reads no extras). */
@RunWith(RobolectricTestRunner.class)
public class DietListActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    @Test
    public void hostsThePlanListWithTheServersPlans() throws Exception {
        DietListActivity a = AppRun.start(DietListActivity.class, AppRun.intent(DietListActivity.class)).get();

        // The container id tells this host apart from CourseSelectActivity, which uses
        // fragment_container.
        assertEquals(R.id.fragment_container_diet, fragmentOf(a).getId());
        assertTrue(waitForPlans(a, FIRST_COURSE));
    }
}
