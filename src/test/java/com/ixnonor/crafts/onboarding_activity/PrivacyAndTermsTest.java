/*
 * Starts PrivacyAndTerms with one extra and reads back the URL its WebView was told to load. The
 * extra's key picks the page; the privacy case checks the whole query, the terms case only its
 * start.
 */
package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import couples.relationship.coach.advice.R;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTermsTest {
    private String loadedUrl(String extra) {
        // The extra's key and value are the same string, for example privacy with privacy.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyAndTerms.class).putExtra(extra, extra);
        PrivacyAndTerms activity = Robolectric.buildActivity(PrivacyAndTerms.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.privacyandtermsWebview)).getLastLoadedUrl();
    }

    @Test
    public void privacyPageCarriesTheAppsQuery() {
        // countryCode is read from the static field when the expected string is built, so the
        // check follows whatever value the app set; the app title goes in with its space
        // unencoded.
        assertEquals("https://apps.example/wellness/privacy.php?package=couples.relationship.coach.advice"
                + "&lang=en&version=1.0&country=" + config.AppConfig.countryCode + "&apptitle=Couples Coach", loadedUrl("privacy"));
    }

    @Test
    public void termsPageLoadsTheTermsUrl() {
        assertEquals(true, loadedUrl("termsofuse").startsWith("https://apps.example/wellness/terms.php?package="));
    }
}
