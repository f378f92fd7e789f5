/*
 * Checks where MainActivity sends each kind of link by reading the intent it starts next through
 * Robolectric's shadow. Links arrive in three ways. route calls handleDeepLink on a running
 * activity, startWithLink passes a push link in the "link" extra at start, and the VIEW-intent
 * tests launch with the link as the intent data. Targets in the second shell are also built and
 * set up, to show that the intent names a screen it can display. setUp saves the stub.data system
 * property and removes the article feed, and tearDown restores the property; both also clear
 * billing and the premium price, which are process-wide.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import config.AppConfig;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/** handleDeepLink and its routes, the VIEW-intent paths, and the start-up routing of the "link" extra. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDeepLinkTest {
    /**
     * Value of stub.data before the test, put back in tearDown.
     */
    private String oldData;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        oldData = System.getProperty("stub.data");
        serveWithoutArticleFeed();
        BillingClient.resetForTest();
        AppConfig.premiumPrice = "";
        // Unlike the billing tests, splashShown stays false here, because these tests read started
        // intents rather than dialogs.
        MainActivity.splashShown = false;
    }

    @After
    public void tearDown() {
        System.setProperty("stub.data", oldData);
        BillingClient.resetForTest();
        AppConfig.premiumPrice = "";
    }

    /**
     * The article screens these links open are only checked to open: with no feed they keep their progress view
     * (with one, ArticleSlidingFragment fills its pager before notifyDataSetChanged and a layout pass in between
     * throws; that screen is checked in ArticleSlidingFragmentTest).
     */
    private void serveWithoutArticleFeed() throws Exception {
        // Files.delete throws if articles.json is already absent, so setUp needs the data folder
        // to hold the feed at this point.
        Files.delete(AppScreens.ownData().resolve("articles.json"));
    }

    private static MainActivity start(Intent intent) throws Exception {
        MainActivity activity = AppRun.start(MainActivity.class, intent).get();
        // A condition that never holds makes this a fixed pause for the activity's posted start-up
        // work.
        AppRun.waitFor(() -> false, 200);
        return activity;
    }

    /** MainActivity as SplashScreen starts it for a push link (a first launch: no paywall on top). */
    private static MainActivity startWithLink(String link) throws Exception {
        // Resetting the open count before every start keeps each push-link start a first launch,
        // however many starts a test makes.
        AppRun.prefs().edit().putInt("appOpenedtime", 0).apply();
        return start(AppRun.intent(MainActivity.class).putExtra("link", link));
    }

    /** The first screen MainActivity asked for, after its short posted delays. */
    private static Intent next(Activity activity) throws Exception {
        // Read after the pause; null means the link opened nothing.
        AppRun.waitFor(() -> false, 200);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The app's deep-link handler on a running MainActivity, as the promo dialog and the push routing call it. */
    private static Intent route(String link) throws Exception {
        AppRun.prefs().edit().putInt("appOpenedtime", 0).apply();
        MainActivity activity = start(AppRun.intent(MainActivity.class));
        // Clears whatever start-up itself launched, so next returns only the screen the link
        // opened.
        shadowOf(activity).clearNextStartedActivities();
        activity.handleDeepLink(link, "", activity);
        return next(activity);
    }

    private static void assertScreen(Class<?> cls, Intent intent) {
        assertNotNull("a screen was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** The second shell shows the screen the intent names (it finishes at once for an intent naming none). */
    private static void assertSecondShellOpens(Intent intent) {
        assertScreen(SecondMainActivity.class, intent);
        // setup() takes the shell through create, start and resume with the given intent; a shell
        // that found no screen would already be finishing.
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        assertFalse(second.isFinishing());
    }

    private static Bundle webArgs(Intent intent) {
        assertSecondShellOpens(intent);
        // All web routes land in the second shell's "webview" fragment, with their data in the
        // "args" bundle.
        assertEquals("webview", intent.getStringExtra("fragment"));
        return intent.getBundleExtra("args");
    }

    @Test
    public void webPageRoutesOpenTheWebViewScreen() throws Exception {
        // /openurl passes the rest of the link through unchanged as the url, fragment included,
        // and leaves params false.
        Bundle open = webArgs(route("deeplinks.example/openurl/https://www.example.org/page#noparams"));
        assertEquals("https://www.example.org/page#noparams", open.getString("url"));
        assertFalse(open.getBoolean("params"));

        // /openurl2 also works under the app's own scheme; the URL-decoded catdisplayname value
        // becomes the title (Our%20Tips gives Our Tips), and params is true.
        Bundle open2 = webArgs(route("exampleapp://app/openurl2/https://www.example.org/two?catdisplayname=Our%20Tips"));
        assertEquals("https://www.example.org/two?catdisplayname=Our%20Tips", open2.getString("url"));
        assertEquals("Our Tips", open2.getString("title"));
        assertTrue(open2.getBoolean("params"));

        // The referral route opens its url with the referal flag set.
        Bundle referral = webArgs(route("deeplinks.example/referralurl/https://www.example.org/invite"));
        assertEquals("https://www.example.org/invite", referral.getString("url"));
        assertTrue(referral.getBoolean("referal"));

        // The feedback route needs no url and only sets the feedback flag.
        assertTrue(webArgs(route("deeplinks.example/feedback")).getBoolean("feedback"));
    }

    @Test
    public void contentRoutesOpenTheListsAndArticles() throws Exception {
        // Through handleDeepLink, a category link needs a segment after the code; its tag extra is
        // false, which tells it apart from tag links.
        Intent category = route("deeplinks.example/category/communication/x");
        assertSecondShellOpens(category);
        assertTrue(category.getBooleanExtra("videofragment", false));
        assertEquals("communication", category.getStringExtra("code"));
        assertFalse(category.getBooleanExtra("tag", true));

        Intent article = route("deeplinks.example/article/42/x");
        assertSecondShellOpens(article);
        assertTrue(article.getBooleanExtra("articlefragment", false));
        assertEquals("42", article.getStringExtra("id"));

        Intent articles = route("deeplinks.example/articles");
        assertSecondShellOpens(articles);
        // With no id, the articles link still opens, with an empty id.
        assertEquals("", articles.getStringExtra("id"));
    }

    @Test
    public void premiumRoutesOpenThePaywallAndFullAppConsumableBuysIt() throws Exception {
        assertScreen(OnBoardingMainActivity.class, route("deeplinks.example/buypremium"));
        // /buypremium and /premium open the same paywall; only /premium adds the fromCardView
        // extra.
        Intent premium = route("deeplinks.example/premium");
        assertScreen(OnBoardingMainActivity.class, premium);
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));

        // Through handleDeepLink, /fullAppConsumable buys this product straight away; success
        // shows as the ConsumablePremiumFullApp flag and a stored purchase date, both polled
        // because billing answers later.
        BillingClient.addProductForTest("unlockappfull_7_iap_ios4", BillingClient.ProductType.INAPP, "$1.99", 1990000L);
        BillingClient.completeNextFlowForTest(Purchase.PurchaseState.PURCHASED);
        route("deeplinks.example/fullAppConsumable");
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().getBoolean("ConsumablePremiumFullApp", false), 5000));
        assertFalse(AppRun.prefs().getString("fullAppConsumablePurchaseDate", "").isEmpty());
    }

    @Test
    public void outsideRoutesAndUnknownLinksGoToTheBrowserOrStore() throws Exception {
        // External pages leave the app as a plain VIEW intent in a new task.
        Intent outside = route("deeplinks.example/openurlexternally/https://www.example.org/shop");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/shop", outside.getDataString());
        assertTrue((outside.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The review route opens the store page for this package and shows a toast.
        Intent review = route("deeplinks.example/review");
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), review.getDataString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.review_on_play), ShadowToast.getTextOfLatestToast());

        // An outside address, or a link that matches no route, is handed to a VIEW intent
        // unchanged.
        assertEquals("https://www.example.org/other", route("https://www.example.org/other").getDataString());
        assertEquals("deeplinks.example/nosuchroute", route("deeplinks.example/nosuchroute").getDataString());
    }

    @Test
    public void linksMissingTheirPartOpenNothing() throws Exception {
        // Each of these links lacks the part its route needs, so nothing is started and next
        // returns null.
        assertNull(route("deeplinks.example/article/"));
        assertNull(route("deeplinks.example/category/communication"));
        assertNull(route("deeplinks.example/openurl/"));
        assertNull(route("deeplinks.example/share/whatsapp"));
    }

    @Test
    public void goBackPushLinkActsAsTheBackKey() throws Exception {
        // On the home screen, the goback push link asks the exit question just as the Back key
        // would.
        startWithLink("deeplinks.example/goback");
        // If no dialog appears within three seconds, the next line's getLatestAlertDialog is null
        // and the test fails there.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sure_to_exit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void promoOneTimePathRelaunchesForTheOneTimeOffer() throws Exception {
        // Seven earlier opens plus a seen introduction make this a later launch, so the open count
        // must survive the relaunch.
        AppRun.prefs().edit().putInt("appOpenedtime", 7).putBoolean("introductoryshow", true).apply();
        // The first activity finishes and relaunches itself with fromPromoOneTime rather than
        // showing the offer.
        MainActivity first = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplinks.example/promoOneTime"))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(first.isFinishing());
        Intent relaunch = shadowOf(first).getNextStartedActivity();
        assertScreen(MainActivity.class, relaunch);
        assertTrue(relaunch.getBooleanExtra("fromPromoOneTime", false));
        assertNull("the offer is the relaunch's", shadowOf(first).getNextStartedActivity());
        // The open count, 7, is parked in TempAppOpenedtime while the relaunch runs.
        assertEquals(7, AppRun.prefs().getInt("TempAppOpenedtime", 0));

        MainActivity.showIntroFlow = false; // the app was already running
        MainActivity second = start(relaunch);
        assertScreen(PremiumOneTime.class, shadowOf(second).getNextStartedActivity());
        // After the offer starts, 7 returns to appOpenedtime and the temp key is written as 0; the
        // default of -1 shows the key was written rather than missing.
        assertEquals("the old count is back", 7, AppRun.prefs().getInt("appOpenedtime", 0));
        assertEquals(0, AppRun.prefs().getInt("TempAppOpenedtime", -1));
    }

    @Test
    public void privacyPathOpensThePrivacyPage() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplinks.example/privacyPage"))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertScreen(PrivacyAndTerms.class, page);
        assertEquals("privacy", page.getStringExtra("privacy"));
    }

    @Test
    public void pushLinksOpenTheScreensTheyName() throws Exception {
        Intent articles = next(startWithLink("deeplinks.example/articles"));
        assertSecondShellOpens(articles);
        // The push extra marks a screen opened from a push link.
        assertTrue(articles.getBooleanExtra("push", false));
        assertEquals("42", next(startWithLink("deeplinks.example/article/42")).getStringExtra("id"));

        // The tags route decodes date%20night to "date night" and sets tag true.
        Intent tag = next(startWithLink("deeplinks.example/tags/date%20night"));
        assertSecondShellOpens(tag);
        assertEquals("date night", tag.getStringExtra("code"));
        assertTrue(tag.getBooleanExtra("tag", false));
        // Unlike handleDeepLink, the push path opens a category link that has no trailing segment.
        Intent category = next(startWithLink("deeplinks.example/category/communication"));
        assertEquals("communication", category.getStringExtra("code"));
        assertFalse(category.getBooleanExtra("tag", true));

        Intent video = next(startWithLink("deeplinks.example/video/abc123"));
        assertSecondShellOpens(video);
        assertTrue(video.getBooleanExtra("playerfragment", false));
        assertEquals("abc123", video.getStringExtra("code"));

        // hotAndNew opens the community screen, and openurl2 also routes from another host over
        // http.
        assertScreen(CommunityActivity.class, next(startWithLink("deeplinks.example/hotAndNew")));
        assertEquals("https://www.example.org/page",
                webArgs(next(startWithLink("http://recipes.example/openurl2/https://www.example.org/page"))).getString("url"));
        // Web pages opened from a push link get the title "push".
        assertEquals("push", webArgs(next(startWithLink("deeplinks.example/openurl/https://www.example.org/p"))).getString("title"));
    }

    @Test
    public void pushLinksSwitchTabs() throws Exception {
        // With courseLangs unset, a courses link selects the home tab; with two languages stored,
        // it selects the diet list tab.
        assertEquals(R.id.newTrackHomeFragment, startWithLink("deeplinks.example/courses/x").bottomNav.getSelectedItemId());
        AppRun.prefs().edit().putString("courseLangs", "en,es").apply();
        assertEquals(R.id.dietListFragment, startWithLink("deeplinks.example/courses/x").bottomNav.getSelectedItemId());
        MainActivity home = startWithLink("deeplinks.example/homePage");
        assertEquals(R.id.newTrackHomeFragment, home.bottomNav.getSelectedItemId());
        // The home link sets both the bar's selected item and the navigation destination.
        assertEquals(R.id.newTrackHomeFragment, home.navController.getCurrentDestination().getId());
    }

    @Test
    public void pageArticleLinkOpensTheArticlesTabForAPremiumUser() throws Exception {
        // A first start restores the owned purchase; waiting for the purchased flag matters
        // because the link's target depends on it.
        BillingClient.addPurchaseForTest("rstream_premium__iap_ios3", Purchase.PurchaseState.PURCHASED);
        start(AppRun.intent(MainActivity.class));
        assertTrue(AppRun.waitFor(() -> AppRun.prefs().getBoolean("purchased", false), 5000));
        MainActivity activity = startWithLink("deeplinks.example/PageArticle");
        assertEquals(R.id.articleRead, activity.bottomNav.getSelectedItemId());
        assertEquals(R.id.articleRead, activity.navController.getCurrentDestination().getId());
    }

    /** A free user's /PageArticle link, started until the draw gives the premium navigation (bar or side menu). */
    private static void assertPageArticleOpensTheArticlesOn(int premiumNavigation) throws Exception {
        // The navigation drawn varies from start to start, so the loop restarts until the wanted
        // premium navigation is visible; there is no cap on attempts.
        MainActivity activity;
        do activity = startWithLink("deeplinks.example/PageArticle");
        while (activity.findViewById(premiumNavigation).getVisibility() != View.VISIBLE);
        assertEquals(R.id.articleRead, activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void pageArticleLinkOpensTheArticlesScreenOnThePremiumBar() throws Exception {
        assertPageArticleOpensTheArticlesOn(R.id.nav_view_premium);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void pageArticleLinkOpensTheArticlesScreenOnThePremiumSideMenu() throws Exception {
        assertPageArticleOpensTheArticlesOn(R.id.navigation_view_premium);
    }

    @Test
    public void fullAppConsumableLinkShowsTheOfferOncePriced() throws Exception {
        // An earlier start loads the price, after which the fullAppConsumable push link shows the
        // offer dialog with its premium card rather than buying at once.
        BillingClient.addProductForTest("rstream_premium__iap_ios3", BillingClient.ProductType.INAPP, "$9.99", 9990000L);
        start(AppRun.intent(MainActivity.class));
        assertTrue(AppRun.waitFor(() -> "$9.99".equals(AppConfig.premiumPrice), 5000));
        startWithLink("deeplinks.example/fullAppConsumable");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.premiumcardview));
    }
}
