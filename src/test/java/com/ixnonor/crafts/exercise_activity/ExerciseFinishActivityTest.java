/*
 * Robolectric tests for the workout finish screen, started directly from an intent with a
 * pack_name extra after the prefs it reads have been written. screen commits the prefs and then
 * starts the activity, returning the controller so a test can drive the lifecycle to destroy;
 * finish is the same but returns just the activity. ticksShown checks the seven day cells, where
 * each day shows either its tick or its number, and counts the ticks. setUp stubs the media
 * decoder and records players in creation order: the applause first, then the day-end clip.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.ixnonor.crafts.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/**
 * The workout finish screen. Nothing in the app starts it (the exercise player that would is not part of the
 * app), so it starts from its intent: extra "pack_name", with the prefs that player would leave (dateClicked,
 * totalWorkoutTime in seconds, metValueSum).
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseFinishActivityTest {
    /**
     * Parallel to DAY_TEXTS by index 0–6 (day one to seven); ticksShown pairs them by index, so
     * the order must match.
     */
    private static final int[] TICKS = {R.id.dayOneTick, R.id.dayTwoTick, R.id.dayThreeTick, R.id.dayFourTick,
            R.id.dayFiveTick, R.id.daySixTick, R.id.daySevenTick};
    private static final int[] DAY_TEXTS = {R.id.dayOneText, R.id.dayTwoText, R.id.dayThreeText, R.id.dayFourText,
            R.id.dayFiveText, R.id.daySixText, R.id.daySevenText};

    /**
     * Filled by the create listener; index 0 is the applause and index 1 the delayed day-end clip.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppRun.forgetFileProviderRoots();
        // the platform's decoder: every clip the app opens is playable and 2 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static ActivityController<ExerciseFinishActivity> screen(String pack, int dateClicked, long seconds, float met) {
        // commit writes synchronously, so the values are in place before the activity is created
        // and reads them.
        AppRun.prefs().edit().putInt("dateClicked", dateClicked).putLong("totalWorkoutTime", seconds)
                .putFloat("metValueSum", met).commit();
        return AppRun.start(ExerciseFinishActivity.class,
                AppRun.intent(ExerciseFinishActivity.class).putExtra("pack_name", pack));
    }

    private static ExerciseFinishActivity finish(String pack, int dateClicked, long seconds, float met) {
        return screen(pack, dateClicked, seconds, met).get();
    }

    private static String text(ExerciseFinishActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns 0–7; it also fails if any day shows both or neither of its tick and its number.
     */
    private static int ticksShown(ExerciseFinishActivity a) {
        int n = 0;
        for (int i = 0; i < 7; i++) {
            boolean tick = a.findViewById(TICKS[i]).getVisibility() == View.VISIBLE;
            assertEquals("day " + (i + 1) + " shows either its tick or its number",
                    tick, a.findViewById(DAY_TEXTS[i]).getVisibility() == View.GONE);
            if (tick) n++;
        }
        return n;
    }

    private static ShadowMediaPlayer.State state(MediaPlayer p) {
        return shadowOf(p).getState();
    }

    @Test
    public void finishShowsThePackItsWeekTotalsConfettiAndSounds() {
        // Worked values: day 3 falls in week 1 and ticks 3 days; 125 s is shown as 2 minutes; 12.5
        // is shown as 13.
        ActivityController<ExerciseFinishActivity> screen = screen("Core", 3, 125, 12.5f);
        ExerciseFinishActivity a = screen.get();

        assertEquals("Core week 1", text(a, R.id.textViewPack));
        assertEquals(3, ticksShown(a));
        assertEquals("2", text(a, R.id.totalWorkoutTime));
        assertEquals("Min Total", text(a, R.id.minTotal));
        assertEquals("13", text(a, R.id.caloriesBurned));
        // The history is stored as a JSON array string of pack name and day.
        assertEquals("[{\"finishCatName\":\"Core\",\"finishDay\":3}]", AppRun.prefs().getString("finishedData", ""));
        assertEquals(1, a.confettiView.getActiveSystems().size());

        // Exactly two players: the applause starts at once, and the clip, one of three day-end
        // sounds, is only prepared.
        assertEquals(2, players.size());
        assertEquals(R.raw.applause, shadowOf(players.get(0)).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(players.get(0)));
        assertTrue(Arrays.asList(R.raw.day_end1, R.raw.day_end2, R.raw.day_end3)
                .contains(shadowOf(players.get(1)).getSourceResId()));
        assertEquals(ShadowMediaPlayer.State.PREPARED, state(players.get(1)));
        // Advancing the main looper 6300 ms lets the clip's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6300));
        assertEquals(ShadowMediaPlayer.State.STARTED, state(players.get(1)));
        // Destroying through the controller must release both players, which the shadow reports as
        // END.
        screen.pause().stop().destroy();  // leaving releases the applause and the clip
        assertEquals(ShadowMediaPlayer.State.END, state(players.get(0)));
        assertEquals(ShadowMediaPlayer.State.END, state(players.get(1)));
    }

    @Test
    public void historyReplacesTheOlderDayOfThisPackAndKeepsOtherPacks() throws Exception {
        // "Core Plus" contains "Core", so only an exact name match may be replaced; the kept
        // entries stay in order and the new Core entry goes last.
        AppRun.prefs().edit().putString("finishedData", "[{\"finishCatName\":\"Core Plus\",\"finishDay\":2},"
                + "{\"finishCatName\":\"Core\",\"finishDay\":2},{\"finishCatName\":\"Yoga\",\"finishDay\":5}]").commit();
        finish("Core", 3, 0, 0);

        JSONArray history = new JSONArray(AppRun.prefs().getString("finishedData", ""));
        assertEquals(3, history.length());
        assertEquals("Core Plus", history.getJSONObject(0).getString("finishCatName"));  // another pack, whose name holds this one
        assertEquals("Yoga", history.getJSONObject(1).getString("finishCatName"));
        assertEquals(5, history.getJSONObject(1).getInt("finishDay"));
        assertEquals("Core", history.getJSONObject(2).getString("finishCatName"));
        assertEquals(3, history.getJSONObject(2).getInt("finishDay"));
    }

    @Test
    public void aDayThatIsAMultipleOfSevenTicksTheWholeWeek() {
        // Day 7 and day 14 both tick all 7 days, so a multiple of seven counts as a full week and
        // never as zero.
        assertEquals(7, ticksShown(finish("Core", 7, 0, 0)));
        assertEquals(7, ticksShown(finish("Core", 14, 0, 0)));
    }

    @Test
    public void totalsUnderAMinuteShowSecondsAndFromAMinuteWholeMinutes() {
        // The boundary between units: 59 s stays in seconds, and 60 s becomes 1 minute.
        ExerciseFinishActivity seconds = finish("Core", 1, 59, 0);
        assertEquals("59", text(seconds, R.id.totalWorkoutTime));
        assertEquals("Sec Total", text(seconds, R.id.minTotal));

        ExerciseFinishActivity minute = finish("Core", 1, 60, 0);
        assertEquals("1", text(minute, R.id.totalWorkoutTime));
        assertEquals("Min Total", text(minute, R.id.minTotal));
    }

    @Test
    public void doneReturnsToMainActivity() {
        ExerciseFinishActivity a = finish("Core", 1, 30, 1);
        a.findViewById(R.id.doneCardView).performClick();

        // Unlike the lesson finish screen, this Done intent carries a boolean fromNotification
        // extra instead of fromLessonFinish.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        assertTrue(next.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void shareSendsTheScreenshotWithNoStoragePermission() throws Exception {
        ExerciseFinishActivity a = finish("Core", 1, 30, 1);
        // The screenshot needs a measured layout, so sharing waits up to 5000 ms for a non-zero
        // width.
        assertTrue("drawn", AppRun.waitFor(() -> a.findViewById(R.id.finishLayout).getWidth() > 0, 5000));
        ShadowActivity shadow = shadowOf(a);

        a.findViewById(R.id.shareCardView).performClick();  // the cache directory needs no grant
        // Writing to the app's cache directory must not trigger a permission request.
        assertNull(shadow.getLastRequestedPermission());

        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Take a look at Couples Coach https://play.google.com/store/apps/details?id=couples.relationship.coach.advice",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("couples.relationship.coach.advice.my.package.name.provider", stream.getAuthority());
        // The shared screenshot file in my_images must be non-empty.
        File image = new File(new File(a.getExternalCacheDir(), "my_images"), "Image_123.png");
        assertTrue(image.length() > 0);
        // The share button is visible again after the screenshot.
        assertEquals(View.VISIBLE, a.findViewById(R.id.shareCardView).getVisibility());
    }
}
