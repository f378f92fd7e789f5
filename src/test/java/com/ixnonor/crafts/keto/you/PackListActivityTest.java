/*
 * Checks the pack screen against a hand-built Pack of two exercises. open() puts the Pack and the
 * premium flag, as a string, into the intent and starts the activity through AppRun; the tests
 * then read the collapsing toolbar, the header image, the exercise list and the start button. The
 * premium flag decides both whether the start button shows and, through its click, whether the
 * paywall activity is started.
 */
package com.ixnonor.crafts.keto.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import couples.relationship.coach.advice.R;
import model.Exercise;
import model.Pack;
import testing.AppRun;

/**
 * The pack screen. Nothing in the app starts it, so it starts from its intent with the extras its code reads:
 * "pack_extra" (a Pack) and "itemPremium" ("true" for a premium pack).
 */
@RunWith(RobolectricTestRunner.class)
public class PackListActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    private static PackListActivity open(String image, String premium) {
        // The durations are given in seconds, 30 and 75; the list shows them as minutes and
        // seconds.
        Pack pack = new Pack("Morning stretch", image, new ArrayList<>(Arrays.asList(
                new Exercise("Neck roll", null, 30), new Exercise("Side bend", null, 75))));
        return AppRun.start(PackListActivity.class, AppRun.intent(PackListActivity.class)
                .putExtra("pack_extra", pack).putExtra("itemPremium", premium)).get();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // helper reads only rows the started activity has bound.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void packShowsItsTitleHeaderImageAndExercises() {
        // A remote image URL with "false": the header holds a placeholder drawable while the
        // picture loads, and the start button is gone.
        PackListActivity a = open("https://content.example/img/packs/stretch.png", "false");
        ImageView header = a.findViewById(R.id.collapsing_toolbar_bg);

        assertEquals("Morning stretch", ((CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertNotNull("the placeholder while the pack's picture loads", header.getDrawable());
        RecyclerView list = a.findViewById(R.id.exercisesRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Neck roll", rowText(list, 0, R.id.exerciseName));
        // 75 seconds are 1 minute and 15 seconds, shown as 1:15.
        assertEquals("1:15", rowText(list, 1, R.id.exerciseDuration));
        assertEquals("a free pack has nothing to start", View.GONE, a.findViewById(R.id.startButton).getVisibility());
    }

    @Test
    public void startOfAPremiumPackOpensThePaywall() {
        // A null image with "true" makes the start button visible.
        PackListActivity a = open(null, "true");
        View start = a.findViewById(R.id.startButton);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromCardView", next.getStringExtra("fromCardView"));
        // dateClicked reads 0 in the prefs file named by the package, where an absent key would
        // read -1, so the click stored it.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("couples.relationship.coach.advice", 0)
                .getInt("dateClicked", -1));
        // A second poll is null: the click started only the paywall.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
