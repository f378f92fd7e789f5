/*
 * Tests the anime picture generator with its favourites. generateAndSave starts the generator,
 * types the words, taps generate and then favourite, which stores the picture's file path in the
 * JSON array kept under animeImageFavorites. openListAndTapFirst follows the generator's intent to
 * AnimeFavoriteActivity, checks the grid's column count, binds the first card by hand and taps it.
 * The tap gives back an intent to the generator carrying fromFavorites and favFilePath. The tests
 * then start the generator from that intent to check that it shows the saved picture and that
 * removing it deletes the file.
 */
package com.ixnonor.crafts.animegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/**
 * The anime generator as its opener starts it (no extras), its favourites (pref animeImageFavorites, read by
 * AnimeFavoriteActivity) and the way back from the favourites list (fromFavorites, favFilePath).
 */
@RunWith(RobolectricTestRunner.class)
public class AnimeGeneratorActivityTest {
    private static String favourites() {
        Context app = RuntimeEnvironment.getApplication();
        // Read from the prefs file named after the package. The "[]" default makes "no favourites
        // yet" parse as an empty JSONArray and compare equal to "[]".
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("animeImageFavorites", "[]");
    }

    private static AnimeGeneratorActivity generateAndSave(String words) {
        AnimeGeneratorActivity generator = AppRun.start(AnimeGeneratorActivity.class, AppRun.intent(AnimeGeneratorActivity.class)).get();
        ((EditText) generator.findViewById(R.id.animePrompt)).setText(words);
        // Order matters: favourite saves the picture that generate just made, so with no picture
        // (blank words) the favourite tap saves nothing.
        generator.findViewById(R.id.animeGenerate).performClick();
        generator.findViewById(R.id.animeFavourite).performClick();
        return generator;
    }

    /** The favourites screen the generator opens, with its list's first card bound and tapped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Intent openListAndTapFirst(AnimeGeneratorActivity generator, int expectedColumns) {
        generator.findViewById(R.id.animeOpenFavourites).performClick();
        // getNextStartedActivity removes the intent from the queue, so it is read once and reused
        // for the check and the start.
        Intent toList = shadowOf(generator).getNextStartedActivity();
        assertEquals(AnimeFavoriteActivity.class.getName(), toList.getComponent().getClassName());
        AnimeFavoriteActivity list = AppRun.start(AnimeFavoriteActivity.class, toList).get();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // The column count follows the number of favourites in these tests: one saved picture
        // gives 1 column and two give 2.
        assertEquals(expectedColumns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        RecyclerView.Adapter adapter = grid.getAdapter();
        // The holder is created and bound by hand for position 0 with view type 0, so the card
        // exists without a layout pass and its image can be checked.
        RecyclerView.ViewHolder card = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(card, 0);
        assertNotNull(((ImageView) card.itemView.findViewById(R.id.animeImageView)).getDrawable());
        card.itemView.findViewById(R.id.favoriteCardView).performClick();
        // Taken from the list activity, not the generator, since the card tap is what starts the
        // way back.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void savedPictureIsListedInFavouritesAndReopensInTheGenerator() throws Exception {
        AnimeGeneratorActivity generator = generateAndSave("two cats on a hill");
        JSONArray saved = new JSONArray(favourites());
        assertEquals(1, saved.length());
        // The stored entry is a path, and the file it names must exist on disk right after saving.
        assertTrue(new File(saved.getString(0)).isFile());
        // After saving, the favourite button's label switches to anime_remove, so the same button
        // toggles the picture in and out.
        assertEquals(generator.getString(R.string.anime_remove), ((Button) generator.findViewById(R.id.animeFavourite)).getText().toString());

        Intent back = openListAndTapFirst(generator, 1);
        assertEquals(AnimeGeneratorActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("fromFavorites", false));
        assertEquals(saved.getString(0), back.getStringExtra("favFilePath"));
        AnimeGeneratorActivity reopened = AppRun.start(AnimeGeneratorActivity.class, back).get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) reopened.findViewById(R.id.animeResult)).getDrawable();
        // The reopened picture is decoded from favFilePath; its width equals
        // AnimeGeneratorActivity.SIZE, the size pictures are saved at.
        assertEquals(AnimeGeneratorActivity.SIZE, shown.getBitmap().getWidth());
        assertEquals(reopened.getString(R.string.anime_remove), ((Button) reopened.findViewById(R.id.animeFavourite)).getText().toString());
    }

    @Test
    public void removingAPictureOpenedFromTheListDropsItsFileAndReturnsToTheList() throws Exception {
        generateAndSave("first");
        AnimeGeneratorActivity second = generateAndSave("second");
        // Two saved favourites, so two columns are expected. The tapped first card's path is read
        // from the returned intent rather than assumed.
        Intent back = openListAndTapFirst(second, 2);
        String path = back.getStringExtra("favFilePath");

        AnimeGeneratorActivity reopened = AppRun.start(AnimeGeneratorActivity.class, back).get();
        // Opened from the list, the favourite button removes the picture: its entry, and the file
        // it points to.
        reopened.findViewById(R.id.animeFavourite).performClick();
        assertFalse(favourites().contains(path));
        assertEquals(1, new JSONArray(favourites()).length());
        assertFalse(new File(path).exists());
        assertEquals(AnimeFavoriteActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        // After removal the generator starts the list again and finishes itself, so the user lands
        // back on the updated favourites.
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void emptyWordsMakeNoPictureToSave() {
        // Words of only spaces count as empty: no picture is made, so the favourite tap that
        // follows stores nothing.
        AnimeGeneratorActivity generator = generateAndSave("  ");
        assertNull(((ImageView) generator.findViewById(R.id.animeResult)).getDrawable());
        assertEquals("[]", favourites());
    }
}
