/*
 * Checks AppConfig built directly on the Robolectric application: the query strings it derives
 * from the package name, the chosen language, the version and the static country code; favourites
 * that persist across instances; and how the deep-link patterns split a link.
 */
package config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixnonor.crafts.others.Article2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void queryBuildersCarryPackageLanguageVersionAndCountryAfterTheirSeparator() {
        // The language comes from the languageset pref, written here as fr before initialize()
        // runs.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("languageset", "fr").apply();
        AppConfig config = new AppConfig(app, null, null);
        config.initialize();
        String query = "package=couples.relationship.coach.advice&lang=fr&version=1.0&country=" + AppConfig.countryCode;
        // The same query is prefixed with ? for a bare URL and with & for one that already has a
        // query.
        assertEquals("?" + query, config.getUrlParameters(app));
        assertEquals("&" + query, config.getListUrlParameters(app));
        assertEquals("&lang=fr", config.getLanguageParams(app));
    }

    @Test
    public void favouritesAreOneStoreKeptInThePrefs() {
        Article2 video = new Article2();
        video.setId("abc");
        video.setTitle("Talk it out");
        // The favourite is stored through one instance and read through a new one, so it lives in
        // the prefs; favouritesStore and favoritesRepository see the same entry.
        new AppConfig(app, null, null).database.addFavorite("TALK IT OUT", video);

        AppConfig later = new AppConfig(app, null, null);
        assertTrue(later.favouritesStore.hasFavorite("TALK IT OUT"));
        assertFalse(later.favoritesRepository.hasFavorite("OTHER"));
        // The stored video's id comes back as its code.
        assertEquals("abc", later.favouritesStore.getFavourites().get(0).getCode());
    }

    @Test
    public void deepLinkPatternsSplitOffWhatFollowsTheRoute() {
        // The pattern matches the route up to openurl/, so the split keeps the scheme before it
        // and the target after it.
        assertArrayEquals(new String[]{"https://", "x.example/page"},
                DeepLinkPatterns.OPEN_URL.split("https://deeplinks.example/openurl/x.example/page"));
        assertEquals("intro/more", DeepLinkPatterns.ARTICLE.split("deeplinks.example/article/intro/more")[1]);
        // openurl2/ does not match the route, and split without a match returns the whole input as
        // its only element.
        assertEquals(1, DeepLinkPatterns.OPEN_URL.split("deeplinks.example/openurl2/x").length);
    }
}
