/*
 * Robolectric tests for the lesson finish screen. One test walks the real path: the diet tab, a
 * plan row, the plan screen's Finish button, then the finish screen itself, checking the plan
 * name, the two counts and the applause clip. The other tests start the screen with the same bare
 * intent and check Done, Back and screenshot sharing. setUp stubs the media decoder and records
 * every MediaPlayer the app creates, so a test can inspect the newest one. serveChapters saves the
 * stub.data property and tearDown writes it back, so one test's data choice does not leak into the
 * next.
 */
package com.ixnonor.crafts.diet_list;

import static com.ixnonor.crafts.diet_list.DietListFragmentTest.nextStarted;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.openDietTab;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;


import com.ixnonor.crafts.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/**
 * The lesson finish screen, opened by the plan screen's Finish button (no extras; it reads the plan name and
 * counts the plan card stored).
 */
@RunWith(RobolectricTestRunner.class)
public class LessonFinishActivityTest {
    /**
     * Players in creation order, filled by the create listener; the applause is the newest entry
     * when the finish screen has just opened.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Stays null unless serveChapters ran, so tearDown touches the property only in the test that
     * used it.
     */
    private String savedData;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        AppRun.forgetFileProviderRoots();
        // the platform's decoder: every clip the app opens is playable
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Each MediaPlayer the app constructs is captured, so its source resource and playback
        // state can be read through its shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // If the property had been unset, serveChapters stored the default, so it is now set
        // explicitly to that default.
        if (savedData != null) System.setProperty("stub.data", savedData);
    }

    /** The stand-in server answers from a copy of its data whose first plan has two chapters of 2 + 1 lessons. */
    private void serveChapters() throws Exception {
        // Read before AppScreens.ownData() so the value from before this test can be restored.
        savedData = System.getProperty("stub.data", "stubs/www-data");
        // Rewrites plans.json in place, inserting chapters after the first plan's name: "Hear" has
        // 2 lessons and "Reply" has 1, so the plan has 3 lessons in 2 chapters. If the name text
        // is not found, replace changes nothing and the count assertions fail.
        Path plans = AppScreens.ownData().resolve("plans.json");
        Files.write(plans, new String(Files.readAllBytes(plans), "UTF-8").replace("\"name\": \"Day 1: Listen first\",",
                "\"name\": \"Day 1: Listen first\", \"chapters\": [{\"name\": \"Hear\", \"lessons\": [\"Pause\", \"Ask\"]},"
                        + " {\"name\": \"Reply\", \"lessons\": [\"Mirror\"]}],").getBytes("UTF-8"));
    }

    /** Started with the plan screen's intent and drawn. */
    private static LessonFinishActivity openAsThePlanScreenDoes() throws InterruptedException {
        // No extras, exactly as the plan screen sends it; waiting up to 5000 ms for a non-zero
        // layout width makes sure the views are measured before any screenshot.
        LessonFinishActivity a = AppRun.start(LessonFinishActivity.class, AppRun.intent(LessonFinishActivity.class)).get();
        assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.finishLayout).getWidth() > 0, 5000));
        return a;
    }

    private static String text(LessonFinishActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Done and Back must build the same intent; the flags are compared for equality, so any extra
     * flag fails, and the extra's value is its own key.
     */
    private static void assertBackToMain(Intent back) {
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertEquals("fromLessonFinish", back.getStringExtra("fromLessonFinish"));
    }

    @Test
    public void finishingAPlanShowsItsNameAndCountsWithApplause() throws Exception {
        // Must run before openDietTab so the list loads the rewritten plans.
        serveChapters();
        MainActivity main = openDietTab();
        assertTrue(DietListFragmentTest.waitForPlans(main, DietListFragmentTest.FIRST_COURSE));
        row(main, 1).performClick();
        // Robolectric only records started intents, so the plan screen is started by hand from the
        // intent the list fired.
        DietExploreActivity plan = AppRun.start(DietExploreActivity.class, nextStarted(main)).get();
        plan.findViewById(R.id.dietExploreFinish).performClick();
        Intent finish = nextStarted(plan);
        assertEquals(LessonFinishActivity.class.getName(), finish.getComponent().getClassName());

        LessonFinishActivity a = AppRun.start(LessonFinishActivity.class, finish).get();
        assertEquals("Day 1: Listen first", text(a, R.id.textViewLesson));
        // 3 is the lesson total (2 + 1) and 2 the chapter count from serveChapters, shown in views
        // whose ids still carry workout names.
        assertEquals("3", text(a, R.id.totalWorkoutTime));
        assertEquals("2", text(a, R.id.caloriesBurned));
        // The newest player must be the applause clip and already playing.
        assertEquals(R.raw.applause, shadowOf(players.get(players.size() - 1)).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void doneAndBackReturnToMainActivity() throws Exception {
        LessonFinishActivity a = openAsThePlanScreenDoes();

        a.findViewById(R.id.doneCardView).performClick();
        assertBackToMain(nextStarted(a));
        a.onBackPressed();
        // Back goes to the same place as Done.
        assertBackToMain(nextStarted(a));
    }

    @Test
    public void shareSendsTheScreenshotThroughTheFileProvider() throws Exception {
        LessonFinishActivity a = openAsThePlanScreenDoes();
        a.findViewById(R.id.shareCardView).performClick();

        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Take a look at Couples Coach https://play.google.com/store/apps/details?id=couples.relationship.coach.advice",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("couples.relationship.coach.advice.my.package.name.provider", stream.getAuthority());
        // The screenshot written to my_images in the external cache must be non-empty, which needs
        // the drawn layout from openAsThePlanScreenDoes.
        assertTrue(new File(new File(a.getExternalCacheDir(), "my_images"), "Image_123.png").length() > 0);
        // Done stays visible after sharing, so whatever the screenshot does to the views is
        // undone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.doneCardView).getVisibility());
    }
}
