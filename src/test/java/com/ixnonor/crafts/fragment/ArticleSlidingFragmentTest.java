/*
 * Robolectric tests for the article reader, reached through deep links that MainActivity passes on
 * to SecondMainActivity, which hosts ArticleSlidingFragment. setUp writes three articles into the
 * served data, and tearDown switches back to the shipped data. reader opens a link and waits until
 * the ViewPager has built pages, and page and builtTitles look only at those built children. The
 * tests cover paragraph layout, feed order and the remembered swipe, cleanup of scroll listeners,
 * the end-of-article hint, text-to-speech playback and sentence stepping, including callbacks from
 * another thread, the per-article share link, and an article with no paragraphs.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import couples.relationship.coach.advice.R;
import testing.AppRun;
import testing.AppScreens;

/** The article reader, reached by the app's deep/push links into MainActivity (/article/<id>, /articles). */
@RunWith(RobolectricTestRunner.class)
public class ArticleSlidingFragmentTest {
    /**
     * Must match article a1's description array in order, since the speech assertions compare the
     * spoken list against it.
     */
    private static final String[] SENTENCES = {"first thought.", "Second thought.", "Third thought."};
    /**
     * The served data directory; some tests delete or rewrite articles.json in it after setUp.
     */
    private Path data;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        data = AppScreens.ownData();
        // a1 has three paragraphs, and a2 and a3 have one each, so the feed has three pages, each
        // of which can be told apart by its title.
        AppScreens.write(data, "articles.json", "{\"articles\":["
                + article("a1", "Alpha", "[\"first thought.\",\"Second thought.\",\"Third thought.\"]")
                + "," + article("a2", "Beta", "[\"b one\"]")
                + "," + article("a3", "Gamma", "[\"c one\"]") + "]}");
    }

    @After
    public void tearDown() {
        AppScreens.shippedData();
    }

    /**
     * Builds one article object with two image URLs; the keys are spelled as the data uses them,
     * and a null description leaves that key out entirely.
     */
    private static String article(String id, String title, String description) {
        return "{\"id\":\"" + id + "\",\"Title\":\"" + title + "\",\"Author\":\"Coach\",\"hastags\":[\"x\"],"
                + "\"img\":[\"https://content.example/img/" + id + ".jpg\",\"https://content.example/img/" + id + "-1.jpg\"]"
                + (description == null ? "" : ",\"decsription\":" + description) + "}";
    }

    /** The reader after a link, once its pages are built. */
    private ArticleSlidingFragment reader(String link) throws Exception {
        SecondMainActivity second = AppScreens.open(AppScreens.linkIntoMain(link));
        ArticleSlidingFragment reader = AppScreens.screen(second);
        // Waits up to 15 s, because the articles load asynchronously after the link is handled.
        assertTrue("pages built", AppRun.waitFor(() -> reader.viewPager.getChildCount() > 0, 15000));
        return reader;
    }

    /** The built page that shows this title. */
    private static ViewGroup page(ArticleSlidingFragment reader, String title) {
        // Only pages the ViewPager has built are children, so a title outside the current page and
        // its neighbours throws even if it is in the adapter.
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            ViewGroup p = (ViewGroup) reader.viewPager.getChildAt(i);
            if (title.equals(((TextView) p.findViewById(R.id.main_title)).getText().toString())) return p;
        }
        throw new AssertionError("no page " + title);
    }

    private static ShadowTextToSpeech speech(ArticleSlidingFragment reader) {
        // The shadow records every spoken text, the registered progress listener and whether the
        // engine was shut down.
        return shadowOf(reader.tts);
    }

    @Test
    public void articleLinkOpensTheArticleWithItsParagraphsAndImages() throws Exception {
        ArticleSlidingFragment reader = reader("https://deeplinks.example/article/a1");
        ViewGroup page = page(reader, "Alpha");
        LinearLayout paragraphs = page.findViewById(R.id.recyclerView);
        // One child view per description entry.
        assertEquals(3, paragraphs.getChildCount());
        // the opening paragraph is capitalised (with its enlarged first letter)
        assertEquals("First thought.", ((TextView) paragraphs.getChildAt(0).findViewById(R.id.main_title1)).getText().toString());
        assertEquals("Third thought.", ((TextView) paragraphs.getChildAt(2).findViewById(R.id.main_title1)).getText().toString());
        assertEquals(View.GONE, reader.getView().findViewById(R.id.progressView).getVisibility());
        // A single-article link gives the adapter exactly one page.
        assertEquals(1, reader.viewPager.getAdapter().getCount());
    }

    @Test
    public void feedLinkShowsTheFeedReversedAndASwipeToTheThirdPageIsRemembered() throws Exception {
        ArticleSlidingFragment reader = reader("https://deeplinks.example/articles");
        // The feed is reversed: page 0 is Gamma, the last in the file, and only it and its
        // neighbour Beta are built at first.
        assertEquals(3, reader.viewPager.getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList("Gamma", "Beta")), builtTitles(reader));  // page 0 and its neighbour
        Context app = reader.requireContext();
        reader.viewPager.setCurrentItem(1, false);
        // Always false, so this just lets 200 ms of queued work run.
        AppRun.waitFor(() -> false, 200);
        // Moving to page 1 does not yet set the "scrolled" flag.
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false));
        reader.viewPager.setCurrentItem(2, false);
        AppRun.waitFor(() -> false, 200);
        assertTrue(builtTitles(reader).contains("Alpha"));
        // Reaching page 2 builds Alpha and sets the flag in the prefs file named after the
        // package.
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false));
        // page 0, now destroyed, left the window's scroll listeners: one is left for each built page
        Field listeners = ViewTreeObserver.class.getDeclaredField("mOnScrollChangedListeners");
        listeners.setAccessible(true);
        Object array = listeners.get(reader.viewPager.getViewTreeObserver());
        Field data = array.getClass().getDeclaredField("mData");
        data.setAccessible(true);
        // Counts listeners whose class name starts with the fragment's name, inner classes
        // included; the count must equal the built pages, so a destroyed page's listener was
        // removed.
        assertEquals(reader.viewPager.getChildCount(), ((java.util.List<?>) data.get(array)).stream()
                .filter(l -> l.getClass().getName().startsWith(ArticleSlidingFragment.class.getName())).count());
    }

    @Test
    public void aFailedLoadHidesTheProgressView() throws Exception {
        java.nio.file.Files.delete(data.resolve("articles.json"));  // the server answers 404
        ArticleSlidingFragment reader = AppScreens.screen(AppScreens.open(AppScreens.linkIntoMain("https://deeplinks.example/articles")));
        // The progress view must become GONE within 10 s even though no articles arrive.
        assertTrue(AppRun.waitFor(() -> reader.getView().findViewById(R.id.progressView).getVisibility() == View.GONE, 10000));
    }

    /**
     * Collects the title of every built page, in no order.
     */
    private static Set<String> builtTitles(ArticleSlidingFragment reader) {
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            titles.add(((TextView) reader.viewPager.getChildAt(i).findViewById(R.id.main_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void scrollingToTheEndOfAnArticleShowsTheSwipeHint() throws Exception {
        ArticleSlidingFragment reader = reader("https://deeplinks.example/article/a1");
        ScrollView scroll = page(reader, "Alpha").findViewById(R.id.mainscroll);
        // Scrolls far past any content height to reach the bottom.
        scroll.scrollTo(0, 100000);
        // dispatchOnScrollChanged is not public, so it is invoked by reflection to reach the
        // page's scroll listener.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scroll.getViewTreeObserver());  // as the frame after a scroll does
        AppRun.waitFor(() -> false, 300);
        // The hint is looked for by its text in the window's view tree.
        assertNotNull("Snackbar shown", findText(reader.requireActivity().getWindow().getDecorView(), "Swipe to read more articles"));
    }

    /**
     * Depth-first search that returns the first TextView whose whole text matches, or null.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void listenReadsEverySentenceThenResetsTheControls() throws Exception {
        ArticleSlidingFragment reader = reader("https://deeplinks.example/article/a1");
        ViewGroup page = page(reader, "Alpha");
        page.findViewById(R.id.listen_button).performClick();
        // The playback controls appear as soon as listening starts.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ttsControlView).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();  // each sentence ends (the engine's onDone) and the next starts
        assertEquals(Arrays.asList(SENTENCES), speech(reader).getSpokenTextList());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        reader.getParentFragmentManager().beginTransaction().remove(reader).commitNow();
        // Removing the fragment must shut the text-to-speech engine down.
        assertTrue("the engine is released", speech(reader).isShutdown());
    }

    @Test
    public void listeningOnAnyBuiltPageOfTheFeedResetsThatPagesControls() throws Exception {
        ArticleSlidingFragment reader = reader("https://deeplinks.example/articles");
        assertTrue(reader.viewPager.getChildCount() > 1);
        // Every built page, not just the current one, must reset its own controls after reading.
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) reader.viewPager.getChildAt(i);
            page.findViewById(R.id.listen_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
        }
    }

    @Test
    public void endOfReadingOnTheEnginesThreadResetsTheControlsOnTheUiThread() throws Exception {
        ArticleSlidingFragment reader = reader("https://deeplinks.example/article/a1");
        ViewGroup page = page(reader, "Alpha");
        page.findViewById(R.id.listen_button).performClick();
        // The listener is taken before being detached from the shadow, so only the background
        // thread reports completions: one onDone per sentence.
        UtteranceProgressListener listener = speech(reader).getUtteranceProgressListener();
        reader.tts.setOnUtteranceProgressListener(null);  // the engine now reports from its own thread only
        Thread engine = new Thread(() -> {
            for (int i = 0; i < SENTENCES.length; i++) listener.onDone("article_speak");
        });
        engine.start();
        // join makes sure all completions were posted before the main looper is idled to run the
        // UI updates they queued.
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(SENTENCES), speech(reader).getSpokenTextList());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
    }

    @Test
    public void sentenceSteppingStopsAtBothEnds() throws Exception {
        ArticleSlidingFragment reader = reader("https://deeplinks.example/article/a1");
        ViewGroup page = page(reader, "Alpha");
        reader.tts.setOnUtteranceProgressListener(null);  // no auto-advance: only the buttons step
        View previous = page.findViewById(R.id.skipPrevious), next = page.findViewById(R.id.skipNext);
        previous.performClick();                     // nothing read yet: nothing before the start
        next.performClick();                         // sentence 0
        previous.performClick();                     // at the first sentence: it restarts
        next.performClick();                         // 1
        next.performClick();                         // 2
        next.performClick();                         // past the end: nothing
        page.findViewById(R.id.playAndPause).performClick();  // not speaking: replays the interrupted last one
        // Worked sequence: previous does nothing, next speaks 0, previous repeats 0, next speaks 1
        // and then 2, next at the end does nothing, and play replays 2.
        assertEquals(Arrays.asList(SENTENCES[0], SENTENCES[0], SENTENCES[1], SENTENCES[2], SENTENCES[2]),
                speech(reader).getSpokenTextList());
        page.findViewById(R.id.stopTtsBtn).performClick();
        // Stop hides the controls and brings back the listen button.
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
    }

    @Test
    public void eachArticleGetsAShareLinkToItsPageWhichTheShareActionSends() throws Exception {
        SecondMainActivity second = (SecondMainActivity) reader("https://deeplinks.example/article/a1").getActivity();
        String found = null;
        // Searches the generated short links for one whose long link wraps a "link" parameter
        // holding a1's page address, on the links host, with amv equal to 13.
        for (Map.Entry<String, Uri> link : FirebaseDynamicLinks.getInstance().shortLinks.entrySet()) {
            Uri inner = Uri.parse(link.getValue().getQueryParameter("link"));
            if ("https://content-host.example/article/a1".equals(inner.getQueryParameter("link"))
                    && "links.example".equals(inner.getHost()) && "13".equals(inner.getQueryParameter("amv"))) {
                found = link.getKey();
            }
        }
        assertNotNull(found);
        shadowOf(second).clickMenuItem(R.id.share_menu);
        Intent chooser = shadowOf(second).getNextStartedActivity();
        // The share text is the article title, a space, then the short link found above.
        assertEquals("Alpha " + found, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anArticleWithoutParagraphsStillShowsItsTitle() throws Exception {
        AppScreens.write(data, "articles.json", "{\"articles\":[" + article("a9", "Bare", null) + "]}");
        ArticleSlidingFragment reader = reader("https://deeplinks.example/article/a9");
        ViewGroup page = page(reader, "Bare");
        // With the description key absent, no paragraph views are added, but the page and its
        // title are still built.
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.recyclerView)).getChildCount());
        page.findViewById(R.id.listen_button).performClick();  // nothing to read: no crash, nothing spoken
        assertTrue(speech(reader).getSpokenTextList().isEmpty());
    }
}
