/*
 * Checks the favourites screen end to end. Each test stores favourites through AppConfig's
 * database and then reaches FavoriteActivity the way a user does: MainActivity, the Settings
 * destination, then the favourites card. It then checks the list's layout and item count, and the
 * SecondMainActivity intent and player page that a tap produces. Every test saves its favourites
 * before calling openFavourites. The duplicate test looks at the empty screen first, saves, and
 * then opens a fresh screen. list forces a layout so that view holders exist for the positions the
 * tests tap.
 */
package com.ixnonor.crafts.fragment.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.others.Article2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.AppConfig;
import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/** The favourites screen, opened from Settings → Favourites in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the state AppRun sets up rather than
        // from what an earlier test left behind.
        AppRun.prepare();
    }

    /** Saves a favourite the way the app's store keeps them (by the upper-cased title). */
    private static void save(String code, String title) {
        // The store key is the upper-cased title, so "Talk it out" is saved under "TALK IT OUT".
        // Saving the same title twice writes to the same key, which the duplicate test relies on
        // to expect one row.
        Article2 video = new Article2();
        video.setCode(code);
        video.setTitle(title);
        // The channel name reaches the player page's channel parameter, where the first test
        // expects the space encoded as "+".
        video.setChannelName("Coach TV");
        video.setImageUrl("https://content.example/img/" + code + ".jpg");
        // The AppConfig is built only to reach its database, with null for its other two
        // arguments.
        new AppConfig(RuntimeEnvironment.getApplication(), null, null).database.addFavorite(title.toUpperCase(), video);
    }

    /** MainActivity → the Settings tab → the Favourites card. */
    private static FavoriteActivity openFavourites() throws Exception {
        MainActivity main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        // Navigates straight to the Settings destination instead of tapping the bottom bar.
        main.navController.navigate(R.id.settingsFragment2);
        // Idling the main looper lets the navigation finish, so the favourites card exists before
        // findViewById looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.favs).performClick();
        // Waits up to 2000 for MainActivity to record a start of FavoriteActivity and returns that
        // intent. Robolectric only records it, so the next line starts the screen itself from the
        // same intent.
        Intent favourites = AppScreens.started(main, FavoriteActivity.class, 2000);
        FavoriteActivity screen = AppRun.start(FavoriteActivity.class, favourites).get();
        // Runs the work the new screen posted while it started, so the list and empty state are
        // settled before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static RecyclerView list(FavoriteActivity screen) {
        RecyclerView list = screen.findViewById(R.id.favoriteRecyclerView);
        // A RecyclerView that was never measured and laid out creates no view holders.
        // findViewHolderForAdapterPosition would then return null.
        list.measure(0, 0);
        // The 10000-pixel height keeps every row of these small lists on screen, so positions 0
        // and 1 both have holders.
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    @Test
    public void settingsFavouritesListsTheSavedVideosAndATapPlaysOne() throws Exception {
        save("vid1", "Talk it out");
        FavoriteActivity screen = openFavourites();
        RecyclerView list = list(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.noDataLayout).getVisibility());
        // With a single favourite the list is a plain linear list. The two-item test expects a
        // grid instead.
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager && !(list.getLayoutManager() instanceof GridLayoutManager));
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the card view inside the row, not the row itself, is what starts the player.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favoriteCardView).performClick();
        Intent play = AppScreens.started(screen, SecondMainActivity.class, 2000);
        // A plain video goes to SecondMainActivity with the "playerfragment" flag, its code and
        // its title.
        assertTrue(play.getBooleanExtra("playerfragment", false));
        assertEquals("vid1", play.getStringExtra("code"));
        assertEquals("Talk it out", play.getStringExtra("title"));
        // Opens the player activity from the recorded intent and takes its CookbookWebViewFragment
        // to read what its WebView loaded.
        SecondMainActivity player = AppScreens.open(play);
        CookbookWebViewFragment page = AppScreens.screen(player);
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webView_main)).getLastLoadedUrl();
        // The unified player page gets the code and the channel name, with the space as "+".
        assertTrue(url, url.startsWith("file:///android_asset/player/playUnified.html?code=vid1&channel=Coach+TV"));
    }

    @Test
    public void aSavedShortOpensTheShortsPlayerOfItsCategory() throws Exception {
        // The part after "_shortsVideo_" is the category: this code splits into "short7" and
        // "Funny".
        save("short7_shortsVideo_Funny", "A short");
        // An empty category after the marker is expected to give a plain video with code "short8",
        // not a short.
        save("short8_shortsVideo_", "No category");
        FavoriteActivity screen = openFavourites();
        RecyclerView list = list(screen);
        // Two or more favourites switch the list to a grid. Position 0 is expected to hold the
        // first one saved.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);   // two or more: a grid
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favoriteCardView).performClick();
        Intent shorts = AppScreens.started(screen, SecondMainActivity.class, 2000);
        // A short with a category uses the "playerShortsFavfragment" flag, carrying the code and
        // category as separate extras.
        assertTrue(shorts.getBooleanExtra("playerShortsFavfragment", false));
        assertEquals("short7", shorts.getStringExtra("code"));
        assertEquals("Funny", shorts.getStringExtra("category"));
        CookbookWebViewFragment page = AppScreens.screen(AppScreens.open(shorts));
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webView_main)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/player/playVertical.html?code=short7"));
        // The vertical player gets the category and an appname made of the package plus "_shorts".
        assertTrue(url, url.contains("&category=Funny") && url.contains("&appname=couples.relationship.coach.advice_shorts"));

        // The same screen and list are reused, so the second card is tapped without reopening
        // favourites.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favoriteCardView).performClick();
        Intent plain = AppScreens.started(screen, SecondMainActivity.class, 2000);
        assertTrue(plain.getBooleanExtra("playerfragment", false));
        // No category extra is sent when the category part is empty.
        assertFalse(plain.hasExtra("category"));
        assertEquals("short8", plain.getStringExtra("code"));
    }

    @Test
    public void savingTheSameVideoTwiceKeepsOneAndNoneShowsTheEmptyState() throws Exception {
        // Opened before anything is saved: the empty-state layout shows and the list is gone.
        FavoriteActivity empty = openFavourites();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.favoriteRecyclerView).getVisibility());
        save("vid1", "Talk it out");
        save("vid1", "Talk it out");
        // A fresh screen is opened because this one was read while the store was empty. The second
        // save of the same title leaves one row.
        assertEquals(1, list(openFavourites()).getAdapter().getItemCount());
    }
}
