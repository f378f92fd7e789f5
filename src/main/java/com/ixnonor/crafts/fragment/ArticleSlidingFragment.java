/*
 * Shows a swipeable pager of articles fetched as a JSON array, with one inflated page per article
 * and text-to-speech that reads an article paragraph by paragraph. onCreateView builds the views
 * once, wires a page-change listener and calls loadArticles. The response fills articleList,
 * reverses it and runs LoadFinishTask, which hides the progress view, decides on a swipe hint and
 * requests the first share link. The adapter reads articleList by position, while one TextToSpeech
 * engine and the ttsSentenceIndex and currentArticleIndex fields are shared by every page's
 * controls and by the engine listener. Short share links are fetched per article, stored on the
 * Article and read back by shareText, and speech is stopped on pause and the engine shut down on
 * destroy.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.Article;

import couples.relationship.coach.advice.R;

import cz.msebera.android.httpclient.Header;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import config.AppConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;

/**
 * Fragment hosting the article pager. Its fields outlive a destroyed view because rootView is kept
 * and returned again, so state such as the list, the adapter and the speech cursor persists while
 * the instance lives.
 */
public class ArticleSlidingFragment extends Fragment {


    /**
     * Pages in pager order, since the parsed response is reversed before display. Stays empty
     * until a response arrives, and the adapter's count and every click handler index into it by
     * position.
     */
    private ArrayList<Article> articleList;
    /**
     * Visible from the first build until LoadFinishTask runs or the request fails.
     */
    private View progressView;

    public CustomViewPager viewPager;
    ArticlePagerAdapter pagerAdapter;
    AppConfig apiHelper;
    /**
     * rootView is inflated only once and then reused. tutorialOverlay starts hidden and is shown
     * by LoadFinishTask only when no swipe has been recorded.
     */
    View rootView, tutorialOverlay;
    /**
     * Only ever set to true, so the end-of-article snackbar appears at most once for this fragment
     * instance.
     */
    boolean snackbarShown = false;
    /**
     * scrolledOnce mirrors the "scrolled" preference: it is read at build time and set once the
     * reader reaches the third page.
     */
    boolean articlesLoaded = false, ttsInitialized = false, scrolledOnce = false;
    /**
     * Empty means the general feed is requested; a non-empty id asks the server for that article.
     */
    String articleId = "";

    /**
     * Every setup step runs only when rootView is null, so a second call (for example after
     * returning from the back stack) hands back the same views without requesting the articles
     * again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try
        {
            setHasOptionsMenu(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Static flag, set on every call including those that reuse rootView.
        isCreated = true;

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.onboarding_viewpager, container, false);
            try
            {
                // The host activity's config is reused when the host is a SecondMainActivity that
                // has one. A different host makes the cast throw, and that case, like a null
                // field, falls back to a new AppConfig.
                apiHelper = ((SecondMainActivity) getActivity()).appConfig;
                if (apiHelper == null)
                    apiHelper = new AppConfig(getActivity(), null, null);
            }
            catch (Exception e)
            {
                apiHelper = new AppConfig(getActivity(), null, null);
            }

            try
            {
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.VISIBLE);
                // swallow touches while the articles are loading
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }



            try
            {
                // Assigns tts at once; the language is only chosen later, when the engine reports
                // that initialisation is done.
                initTextToSpeech();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                Bundle params = new Bundle();
                // The language comes from the "languageset" preference, "en" when it is unset,
                // which is the same key the URL builder and the speech setup read.
                SharedPreferences setting = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                params.putString("language", setting.getString("languageset","en"));
                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageLoaded", params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }



            try
            {
                // Without arguments getArguments returns null and the call throws; the catch
                // leaves articleId as "", so the feed is loaded.
                articleId = getArguments().getString("id");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                articleList = new ArrayList<Article>();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // The adapter is built on an empty list, so the pager shows no pages until
                // notifyDataSetChanged follows the response.
                pagerAdapter = new ArticlePagerAdapter(getContext());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                AppConfig.logEvent("Articles page", "Loaded", AppConfig.analyticsCategory, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                SharedPreferences mPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                // A swipe recorded in an earlier session suppresses the tutorial overlay.
                scrolledOnce = mPrefs.getBoolean("scrolled",false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Cast to the app's own pager class.
            viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);

            try
            {
                tutorialOverlay =  rootView.findViewById(R.id.tutorialOverlay);
                // Hidden here; LoadFinishTask shows it after loading if needed, and onPageSelected
                // hides it again once the reader leaves the first page.
                tutorialOverlay.setVisibility(View.GONE);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // articleList is already allocated at this point, so getCount can read its size when
            // the pager asks.
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    try
                    {
                        // The pager calls onPageScrolled many times during any drag or settle, so
                        // even a slight swipe sends the next Listen back to the first paragraph.
                        ttsSentenceIndex = 0;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        // Moving between pages also silences any article that is being read.
                        if (tts != null && tts.isSpeaking()) {
                            tts.stop();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    try
                    {
                        // Tracks the visible page for the engine listener's onDone and for
                        // shareText.
                        currentArticleIndex = position;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try {
                        try {
                            // prepare share links for the current and the next article
                            if (articleList.get(position).getShareLink() == null || articleList.get(position).getShareLink().isEmpty()) {
                                loadShareLink(position, getActivity());
                            }
                            // On the last page position + 1 is past the end and get throws. The
                            // inner catch absorbs it after the current page's link was already
                            // requested, so the code after this block still runs.
                            if (articleList.get(position + 1).getShareLink() == null || articleList.get(position + 1).getShareLink().isEmpty()) {
                                loadShareLink(position + 1, getActivity());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Only reaching the third page or later counts as a swipe: going from 0 to
                        // 1 does not, and 1 to 2 does. The flag is then persisted for later
                        // sessions with apply, which writes in the background.
                        if (position > 1)
                        {
                            scrolledOnce = true;
                            getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).edit().putBoolean("scrolled",true).apply();

                            try {
                                Bundle params = new Bundle();
                                SharedPreferences setting = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                params.putString("language", setting.getString("languageset","en"));
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageSwipedforNext", params);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // Any page after the first hides the overlay, so one swipe dismisses the
                        // tutorial.
                        if (position > 0)
                        {
                            try
                            {
                                tutorialOverlay.setVisibility(View.GONE);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // Without a connection no request is made, and the progress view stays as it was set
            // above.
            if (AppConfig.isConnected(getContext(), true)) {
                loadArticles();
            }

        }

        return rootView;
    }

    /**
     * Shuts down the engine because this fragment owns it; pages only hold references to the
     * field.
     */
    @Override
    public void onDestroy() {

        try
        {
            // Speech is stopped and the engine released before the superclass call.
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The twitter item is reported as handled here, and any other id goes to the superclass.
        int id = item.getItemId();

        if (id == R.id.twitter) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only stops speech: the engine and ttsSentenceIndex are kept, so play can resume from the
     * cursor later.
     */
    @Override
    public void onPause() {

        try
        {
            if (tts != null) {
                tts.stop();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Builds a long dynamic link to the article's id and then asks the service to shorten it. The
     * request is asynchronous and its listener is scoped to baseActivity, so a result reaches the
     * Article only if that listener is still registered, and it is stored there for later shares.
     */
    void loadShareLink(int position, Activity baseActivity) {
        Uri shareLongLink =
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(Uri.parse("https://content-host.example/article/" + articleList.get(position).getId()))

                        .setDynamicLinkDomain("links.example")
                        .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder().setMinimumVersion(13).build())
                        .buildDynamicLink().getUri();
        // The long link from the step above becomes the target of a second builder, which requests
        // the short form.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(shareLongLink).setDynamicLinkDomain("links.example").buildShortDynamicLink()
                .addOnCompleteListener(baseActivity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        try
                        {
                            // When the request fails nothing is stored, so the share link stays
                            // empty and the next onPageSelected on this page asks again.
                            if (task.isSuccessful()) {
                                Uri shortLink = task.getResult().getShortLink();
                                articleList.get(position).setShareLink(shortLink + "");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** What the share action sends: the current page's title and share link (appLink while it has none yet); appText before any page. */
    public String shareText(String appLink, String appText) {
        // Before loading, currentArticleIndex is 0 and the size is 0, so 0 >= 0 returns appText.
        if (articleList == null || currentArticleIndex >= articleList.size()) {
            return appText;
        }
        Article article = articleList.get(currentArticleIndex);
        String link = article.getShareLink();
        // With title "Tea" and no short link yet, the result is "Tea " followed by appLink.
        return article.getTitle() + " " + (link == null || link.isEmpty() ? appLink : link);
    }

    /**
     * Builds the request URL in two steps, first the base by mode (single article or feed) and
     * then an optional per-app language suffix, and then issues a GET. The response handler fills
     * the pager.
     */
    public void loadArticles() {

        try
        {
            String url = "";
            // With an id, the id is URL-encoded and followed by the language parameters from
            // AppConfig.
            if (articleId != null && !articleId.isEmpty()) {
                try
                {
                    // Two specific package names also get a fixed appname parameter added. If the
                    // package lookup throws, the catch builds the same URL without it.
                    if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts"))
                    {
                        url = "https://content-host.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + apiHelper.getLanguageParams(getActivity()) + "&appname=com.ixnonor.crafts";
                    }
                    else
                    {
                        url = "https://content-host.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + apiHelper.getLanguageParams(getActivity());
                    }
                }
                catch (Exception e)
                {
                    url = "https://content-host.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + apiHelper.getLanguageParams(getActivity());
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts"))
                    {
                        // Feed mode uses the base parameters from AppConfig instead of the
                        // language parameters.
                        url = "https://content-host.example/otherapps/videoFeeds/article_json.php" + apiHelper.getBaseParams(getActivity()) + "&appname=com.ixnonor.crafts";
                    }
                    else
                    {
                        url = "https://content-host.example/otherapps/videoFeeds/article_json.php" + apiHelper.getBaseParams(getActivity());
                    }
                }
                catch (Exception e)
                {
                    url = "https://content-host.example/otherapps/videoFeeds/article_json.php" + apiHelper.getBaseParams(getActivity());
                    e.printStackTrace();
                }
            }

            // For one package name, the stored language picks an appname value suffixed with ar,
            // ru, fr, es or pl. A second package name does the same for ar, fr and th, and any
            // other language, including the default "en", adds nothing.
            if (getActivity().getPackageName().equals("com.ixnonor.ketorecipes"))
            {
                if (getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("ar"))
                {
                    url = url + "&appname=com.ixnonor.ketorecipes_ar";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("ru"))
                {
                    url = url + "&appname=com.ixnonor.ketorecipes_ru";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("fr"))
                {
                    url = url + "&appname=com.ixnonor.ketorecipes_fr";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("es"))
                {
                    url = url + "&appname=com.ixnonor.ketorecipes_es";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("pl"))
                {
                    url = url + "&appname=com.ixnonor.ketorecipes_pl";
                }
            }
            else if (getContext().getPackageName().equals("learn.all.anime.drawing"))
            {
                if (getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("ar"))
                {
                    url = url + "&appname=learn.all.anime.drawing_ar";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("fr"))
                {
                    url = url + "&appname=learn.all.anime.drawing_fr";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("th"))
                {
                    url = url + "&appname=learn.all.anime.drawing_th";
                }
            }

            apiHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    try {
                        // Decodes the body with the platform default charset; the body must be a
                        // top-level JSON array.
                        String json = new String(response);
                        JSONArray jsonarray = new JSONArray(json);
                        // Only feed responses are cached under "jsonval"; a single-article
                        // response is not stored.
                        if (articleId == null || articleId.isEmpty()) {
                            // the feed, for Home's articles row
                            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("jsonval", json).apply();
                        }

                        // Each element needs Title, Author, id, a non-empty img array and hastags.
                        // A missing key throws, which ends the loop through the outer catch: items
                        // parsed so far remain in the list, but the reverse, the notify and
                        // LoadFinishTask are skipped.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            Article data = new Article();
                            data.setTitle(jsonarray.getJSONObject(i).getString("Title"));
                            data.setAuthor(jsonarray.getJSONObject(i).getString("Author"));
                            data.setId(jsonarray.getJSONObject(i).getString("id"));
                            data.setImage(jsonarray.getJSONObject(i).getJSONArray("img").getString(0));
                            data.setHashtags(jsonarray.getJSONObject(i).getJSONArray("hastags").toString());

                            // Stays null when "decsription" is missing, and a page built from such
                            // an article shows no paragraphs because the size call in
                            // instantiateItem throws.
                            ArrayList<String> description = null;
                            try
                            {
                                JSONArray descriptionJson = jsonarray.getJSONObject(i).getJSONArray("decsription");
                                description = new ArrayList<String>();
                                for (int j = 0; j < descriptionJson.length(); j++) {
                                    description.add(descriptionJson.getString(j));
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // the first image is the main image, the rest belong to the paragraphs
                            ArrayList<String> images = null;
                            try
                            {
                                JSONArray imagesJson = jsonarray.getJSONObject(i).getJSONArray("img");
                                images = new ArrayList<String>();
                                // Starts at 1, so paragraph i later gets img[i + 1]. For img [a,
                                // b, c], a is the main image, paragraph 0 gets b, paragraph 1 gets
                                // c and paragraph 2 gets none.
                                for (int j = 1; j < imagesJson.length(); j++) {
                                    images.add(imagesJson.getString(j));

                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            data.setDescription(description);
                            data.setImages(images);
                            articleList.add(data);

                        }

                        // The element that came last in the response becomes page 0.
                        Collections.reverse(articleList);
                        pagerAdapter.notifyDataSetChanged(); // the pager must learn of the new pages before its next layout
                        // Nothing runs in the background, so this only defers the finishing steps
                        // to a later turn on the UI thread, where onPostExecute runs.
                        new LoadFinishTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failure hides the progress view, so it no longer swallows touches.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    progressView.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * A task whose only work is in onPostExecute: it hides the progress view, refreshes the pager,
     * schedules the swipe hint and starts the first share-link request.
     */
    public class LoadFinishTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try
            {
                // From here on the progress view no longer covers the pages or swallows taps.
                progressView.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // Because getItemPosition returns POSITION_NONE, this second notify rebuilds every
                // page already built after the first one.
                pagerAdapter.notifyDataSetChanged();
                // 1500 ms total with 1000 ms ticks; only onFinish has a body, so the hint comes
                // 1.5 s after loading.
                new CountDownTimer(1500,1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        try
                        {
                            Random r = new Random();
                            // Without a recorded swipe, the overlay is shown.
                            if (!scrolledOnce)
                            {
                                tutorialOverlay.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // nextInt(5) yields 0 to 4 and only 1 shows the toast, so about
                                // one load in five shows it for readers who have already swiped.
                                int todayDecide = r.nextInt(5);
                                if (todayDecide == 1) {
                                    Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }.start();
                try
                {
                    // The first page's short link is requested here, separately from the
                    // page-change listener.
                    loadShareLink(0, getActivity());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one scrolling article view per list entry and wires that page's speech controls to
     * the shared engine and cursor fields.
     */
    private class ArticlePagerAdapter extends PagerAdapter {

        /**
         * The context passed at creation is used to inflate layouts, load fonts and make Glide
         * requests.
         */
        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live
         * pages, so instantiateItem, with its analytics events and its listener registration, runs
         * again for each of them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Inflates and fills one article page. Every part sits in its own try, so a failure leaves
         * a partly filled page instead of a crash.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            ViewGroup layout = null;
            try
            {
                // Sent for every build, rebuilds included, so one article can be logged more than
                // once.
                AppConfig.logEvent("Article loaded", articleList.get(position).getId(), AppConfig.analyticsCategory, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                AppConfig.logEvent("Article loaded name", articleList.get(position).getTitle(), AppConfig.analyticsCategory, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // Any page after the first is logged as reached by swiping.
                if (position>0)
                {
                    AppConfig.logEvent("Article swiped", articleList.get(position).getId(), AppConfig.analyticsCategory, true);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.article_layout_new, container, false);
                // Added to the container before its contents are filled, so a failure later in
                // this method still leaves the view attached.
                container.addView(layout);

                TextView author = (TextView) layout.findViewById(R.id.authorText);
                TextView date = (TextView) layout.findViewById(R.id.dateText);
                TextView title = (TextView) layout.findViewById(R.id.main_title);
                ImageView imageView = (ImageView) layout.findViewById(R.id.main_image);
                LinearLayout listenButton = (LinearLayout) layout.findViewById(R.id.listen_button);
                LinearLayout listenButtonOn = (LinearLayout) layout.findViewById(R.id.listen_button_on);
                CardView ttsControlView = (CardView) layout.findViewById(R.id.ttsControlView);
                final ImageView skipPrevious = (ImageView) layout.findViewById(R.id.skipPrevious);
                final ImageView playAndPause = (ImageView) layout.findViewById(R.id.playAndPause);
                final ImageView stopTts = (ImageView) layout.findViewById(R.id.stopTtsBtn);
                final ImageView skipNext = (ImageView) layout.findViewById(R.id.skipNext);

                // The engine is shared and holds one listener: each page sets its own when built, and
                // again when its Listen is tapped, so the controls reset at the end are this page's.
                final UtteranceProgressListener[] pageListener = new UtteranceProgressListener[1];
                try
                {
                    // The field is assigned synchronously in onCreateView, so it is non-null here
                    // unless the constructor threw.
                    if (tts != null) {
                        // reads the article sentence by sentence and resets the controls at the end
                        tts.setOnUtteranceProgressListener(pageListener[0] = new UtteranceProgressListener() {
                            @Override
                            public void onStart(String s) {

                            }

                            @Override
                            public void onDone(String s) {
                                try {
                                    if (tts != null) {
                                        // Reads currentArticleIndex rather than this page's
                                        // position, so the chain follows whichever article was
                                        // last started or shown. The cursor always points at the
                                        // next paragraph: with 3 paragraphs, Listen speaks 0
                                        // (cursor 1), each onDone speaks 1 and then 2 (cursor 3),
                                        // and the onDone at 3 == size reaches the reset below.
                                        if (ttsSentenceIndex < articleList.get(currentArticleIndex).getDescription().size()) {
                                            speak(articleList.get(currentArticleIndex).getDescription().get(ttsSentenceIndex++));
                                        } else if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                                            // the views are reset on the UI thread
                                            new Handler(android.os.Looper.getMainLooper()).post(() -> onDone(s));
                                        } else {
                                            try
                                            {
                                                if (tts != null && tts.isSpeaking()) {
                                                    tts.stop();
                                                }
                                                listenButton.setVisibility(View.VISIBLE);
                                                listenButtonOn.setVisibility(View.INVISIBLE);
                                                Animation slideIn = AnimationUtils.loadAnimation(ArticleSlidingFragment.this.getContext(), R.anim.slide_in_left);
                                                listenButton.startAnimation(slideIn);
                                                // A debug log for reaching the reset branch.
                                                Log.d("articleTtsPos", "1 bottom: ");
                                            }
                                            catch (Exception e)
                                            {
                                                Log.d("articleTtsPos", "error one: " + (e.getMessage()));
                                                e.printStackTrace();
                                            }

                                            try
                                            {
                                                Animation pushDown = AnimationUtils.loadAnimation(ArticleSlidingFragment.this.getContext(), R.anim.push_down_out);
                                                ttsControlView.startAnimation(pushDown);
                                                // GONE is set immediately after the animation
                                                // starts.
                                                ttsControlView.setVisibility(View.GONE);
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }

                                            // Resetting the cursor makes the next Listen start
                                            // from the first paragraph.
                                            ttsSentenceIndex = 0;

                                        }
                                    }
                                } catch (Exception e) {
                                    Log.d("articleTtsPos", "main error: " + (e.getMessage()));
                                    e.printStackTrace();
                                }
                                Log.d("articleTtsPos", "tts ended");
                            }

                            @Override
                            public void onError(String s) {

                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The main image is the first entry of "img", with a placeholder shown until Glide
                // loads it.
                Glide.with(context)
                        .load(articleList.get(position).getImage())
                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null))
                        .into(imageView);
                // The cursor points one past the paragraph being spoken, so going back one
                // paragraph subtracts 2. With paragraph 3 playing (cursor 4), the cursor becomes
                // 2, paragraph 2 is spoken and the cursor ends at 3. At cursor 1 the first
                // paragraph restarts, and at 0 nothing happens.
                skipPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if (ttsSentenceIndex > 1) {
                                ttsSentenceIndex -= 2;
                                // Uses this page's position, unlike onDone, which reads
                                // currentArticleIndex.
                                if (tts != null && ttsSentenceIndex < articleList.get(position).getDescription().size()) {
                                    speak(articleList.get(position).getDescription().get(ttsSentenceIndex++));
                                    // The button now shows pause because speech was just started.
                                    Glide.with(context)
                                            .load(ResourcesCompat.getDrawable(getResources(),
                                                    R.drawable.ic_baseline_pause_24, null))
                                            .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                            .into(playAndPause);
                                }
                            } else if (ttsSentenceIndex == 1) {
                                ttsSentenceIndex = 0;
                                if (tts != null && articleList.get(position).getDescription().size() > 0) {
                                    speak(articleList.get(position).getDescription().get(ttsSentenceIndex++));
                                    Glide.with(context)
                                            .load(ResourcesCompat.getDrawable(getResources(),
                                                    R.drawable.ic_baseline_pause_24, null))
                                            .placeholder(ResourcesCompat.getDrawable(getResources(),
                                                            R.drawable.ic_baseline_pause_24, null))
                                            .into(playAndPause);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                });

                // Stops speech and restores the Listen button without resetting the cursor, so the
                // next Listen continues from the paragraph at the cursor.
                stopTts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if (tts != null && tts.isSpeaking()) {
                                tts.stop();
                            }
                            listenButton.setVisibility(View.VISIBLE);
                            listenButtonOn.setVisibility(View.INVISIBLE);
                            Animation slideIn = AnimationUtils.loadAnimation(ArticleSlidingFragment.this.getContext(), R.anim.slide_in_left);
                            listenButton.startAnimation(slideIn);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            ttsControlView.setVisibility(View.GONE);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }


                    }
                });

                // Speaks the paragraph at the cursor. speak flushes the queue, so the current
                // paragraph is cut off; at the end (cursor == size) nothing happens.
                skipNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if (tts != null && ttsSentenceIndex < articleList.get(position).getDescription().size()) {
                                speak(articleList.get(position).getDescription().get(ttsSentenceIndex++));
                                Glide.with(context)
                                        .load(ResourcesCompat.getDrawable(getResources(),
                                                R.drawable.ic_baseline_pause_24, null))
                                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                        .into(playAndPause);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                });

                try
                {
                    // Chooses between pause and resume with isSpeaking. Pausing stops the engine
                    // and shows the play icon, and resuming shows the pause icon and continues
                    // reading.
                    playAndPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try
                            {
                                if (tts != null) {
                                    if (tts.isSpeaking()) {
                                        tts.stop();

                                        Glide.with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(),
                                                        R.drawable.ic_baseline_play_arrow_black, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(),
                                                        R.drawable.ic_baseline_play_arrow_black, null))
                                                .into(playAndPause);
                                    } else {
                                        Glide.with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(),
                                                        R.drawable.ic_baseline_pause_24, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .into(playAndPause);

                                        // resume with the sentence that was interrupted
                                        if (ttsSentenceIndex > 0) {
                                            // Stepping back one replays the interrupted paragraph:
                                            // with cursor 3 while paragraph 2 was playing, play
                                            // speaks paragraph 2 again and leaves the cursor at 3.
                                            ttsSentenceIndex--;
                                            if (tts != null && ttsSentenceIndex < articleList.get(position).getDescription().size()) {

                                                speak(articleList.get(position).getDescription().get(ttsSentenceIndex++));
                                            }

                                        } else if (ttsSentenceIndex == 0) {
                                            // At cursor 0 nothing has been spoken yet, so reading
                                            // starts with the first paragraph.
                                            if (tts != null && ttsSentenceIndex < articleList.get(position).getDescription().size()) {

                                                speak(articleList.get(position).getDescription().get(ttsSentenceIndex++));
                                            }

                                        }


                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    // Starts reading this page from the cursor and swaps in the "on" button. The
                    // control bar is shown even when the cursor is already past the last
                    // paragraph.
                    listenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try
                            {
                                if (tts != null && ttsSentenceIndex < articleList.get(position).getDescription().size()) {
                                    // Takes the engine's single listener back from whichever page
                                    // registered last, so the reset at the end of reading acts on
                                    // this page's views.
                                    tts.setOnUtteranceProgressListener(pageListener[0]);
                                    speak(articleList.get(position).getDescription().get(ttsSentenceIndex++));

                                    Animation slideOut = AnimationUtils.loadAnimation(ArticleSlidingFragment.this.getContext(), R.anim.slide_out_right);
                                    listenButton.startAnimation(slideOut);
                                    // The swap is delayed 470 ms instead of done at once, letting
                                    // the slide-out animation play on the visible button first.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listenButton.setVisibility(View.INVISIBLE);
                                            listenButtonOn.setVisibility(View.VISIBLE);

                                        }
                                    }, 470);
                                }
                                try
                                {
                                    // Set after speak, which is safe because onDone arrives later
                                    // and reads this value to continue the chain.
                                    currentArticleIndex = position;
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            try
                            {
                                // Shown on every tap, whether or not speech started.
                                ttsControlView.setVisibility(View.VISIBLE);
                                Animation bottomUp = AnimationUtils.loadAnimation(ArticleSlidingFragment.this.getContext(), R.anim.push_up_in);
                                ttsControlView.startAnimation(bottomUp);
                            }
                            catch (Resources.NotFoundException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    // The "on" button acts as stop: speech halts, the Listen button returns and
                    // the control bar slides away, while the cursor is kept.
                    listenButtonOn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try
                            {
                                if (tts != null && tts.isSpeaking()) {
                                    tts.stop();
                                }
                                listenButton.setVisibility(View.VISIBLE);
                                listenButtonOn.setVisibility(View.INVISIBLE);
                                Animation slideIn = AnimationUtils.loadAnimation(ArticleSlidingFragment.this.getContext(), R.anim.slide_in_left);
                                listenButton.startAnimation(slideIn);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            try
                            {
                                Animation bottomdown = AnimationUtils.loadAnimation(ArticleSlidingFragment.this.getContext(), R.anim.push_down_out);
                                ttsControlView.startAnimation(bottomdown);
                                // The bar stays visible 470 ms so the push-down animation can play
                                // before it is set to GONE.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ttsControlView.setVisibility(View.GONE);

                                    }
                                }, 470);
                            }
                            catch (Resources.NotFoundException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    author.setText(articleList.get(position).getAuthor());

                    title.setText(articleList.get(position).getTitle());

                    // Adds 0.1 px between lines while keeping the line-spacing multiplier at 1.
                    title.setLineSpacing(.1f, 1f);
                    // Fonts are read from the app's assets again on each page build.
                    Typeface faceRoboto = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
                    author.setTypeface(faceRoboto);
                    date.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                    // The author is written and then hidden, so it never shows.
                    author.setVisibility(View.GONE);
                    LinearLayout articleDataView = (LinearLayout) layout.findViewById(R.id.recyclerView);

                    // One paragraph view per description entry. A null description throws here,
                    // which the catch below absorbs, leaving a page with a title and image but no
                    // paragraphs and no scroll listener.
                    for (int i = 0; i < articleList.get(position).getDescription().size(); i++) {

                        LinearLayout paraArticle = (LinearLayout) View.inflate(ArticleSlidingFragment.this.getContext(), R.layout.para_article_layout, null);
                        try
                        {
                            ((TextView) paraArticle.findViewById(R.id.main_title1)).setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                            // Later paragraphs are plain text; only the first is styled.
                            if (i != 0) {
                                ((TextView) paraArticle.findViewById(R.id.main_title1)).setText(articleList.get(position).getDescription().get(i));
                            }
                            else
                            {
                                // enlarged first letter for the opening paragraph
                                String capitalized = articleList.get(position).getDescription().get(i).substring(0, 1).toUpperCase() + articleList.get(position).getDescription().get(i).substring(1);
                                Spannable wordtoSpan = new SpannableString(capitalized);

                                // The span covers indexes 0 to 1, only the first character, drawn
                                // at 2.5 times the text size.
                                wordtoSpan.setSpan(new RelativeSizeSpan(2.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                (((TextView) paraArticle.findViewById(R.id.main_title1))).setText(wordtoSpan, TextView.BufferType.SPANNABLE);
                            }
                            Log.d("articledata", articleList.get(position).getDescription().get(i));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            // Paragraph i shows the image list's entry i, which is img[i + 1] of
                            // the response. Paragraphs past the end of that list get no image, and
                            // a null list throws into the catch.
                            if (articleList.get(position).getImages().size()>i) {


                                Glide.with(context)
                                        .load(articleList.get(position).getImages().get(i))
                                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null))
                                        .into((ImageView) paraArticle.findViewById(R.id.main_image1));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Paragraph views are added in description order, which is also the order
                        // in which speech reads them.
                        articleDataView.addView(paraArticle);
                    }

                    ScrollView scrollView = (ScrollView) layout.findViewById(R.id.mainscroll);
                    final BottomNavigationView bottomNavigationView = (BottomNavigationView) layout.findViewById(R.id.BottomNavigation);


                    // hint once when the reader reaches the end of the article
                    ViewTreeObserver.OnScrollChangedListener endHint = new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            try {
                                if (scrollView != null) {
                                    // The end is reached when the content's bottom is at or above
                                    // the visible bottom. Content bottom 3000 with height 1200 and
                                    // scrollY 1800 gives 3000 <= 3000, so the hint shows.
                                    if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY()) && !snackbarShown) {
                                        // Anchored to this page's bottom navigation view.
                                        Snackbar.make(bottomNavigationView, "Swipe to read more articles", Snackbar.LENGTH_SHORT).show();
                                        snackbarShown = true;

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Kept in a variable so the same listener object can be tagged on the page and
                    // removed in destroyItem.
                    scrollView.getViewTreeObserver().addOnScrollChangedListener(endHint);
                    layout.setTag(R.id.mainscroll, endHint); // destroyItem takes it off the window's observer
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }



            // Returns null when inflation failed, and isViewFromObject then matches no view.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((View) object).getViewTreeObserver().removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) ((View) object).getTag(R.id.mainscroll));
            // The tagged scroll listener is removed before the view is detached.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count follows the list directly, so any change to articleList must be followed
            // by notifyDataSetChanged.
            return articleList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself.
            return view == object;
        }

    }

    /**
     * Static, so it is shared by every instance; within this code it is only ever set to true, in
     * onCreateView.
     */
    public static boolean isCreated = false;

    /**
     * One engine for all pages. onDestroy stops it and shuts it down, and onPause only stops it.
     */
    public TextToSpeech tts = null;
    /**
     * ttsSentenceIndex is the next paragraph to speak and is shared by all pages' controls;
     * currentArticleIndex is the page that onDone and shareText read.
     */
    int ttsSentenceIndex = 0, currentArticleIndex = 0;


    /**
     * Creates the engine; its language is set asynchronously in onInit and depends on the stored
     * "languageset" value.
     */
    public void initTextToSpeech() {

        try
        {
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    String message;
                    try
                    {
                        if (status == TextToSpeech.SUCCESS) {
                            int result = 0;
                            try
                            {
                                // "en" uses the device's default locale; any other code becomes a
                                // Locale of its lower-cased value, so "FR" gives "fr".
                                if (getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("en"))
                                {
                                    result = tts.setLanguage(Locale.getDefault());
                                }
                                else
                                {
                                    result = tts.setLanguage(new Locale(getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").toLowerCase()));
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // If setLanguage threw, result stays 0, which matches
                            // TextToSpeech.LANG_AVAILABLE, so that case is logged as success.
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                message = "This Language is not supported";
                            } else {
                                message = "Initilization Success!";
                            }
                        } else {
                            message = "Initilization Failed!";
                        }
                        // Every outcome, success included, is logged at error level.
                        Log.e("TTS", message);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }


            });
        }
        catch (Exception e)
        {
            try
            {
                e.printStackTrace();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }

    }

    /**
     * QUEUE_FLUSH drops whatever is playing or queued, and every call uses the same utterance id,
     * so onDone cannot tell paragraphs apart and relies on ttsSentenceIndex instead.
     */
    private void speak(String textToSpeak) {

        try {
            Log.e("tts callback text", textToSpeak);
            // Null or empty text is not spoken, so no onDone follows and automatic reading stops
            // at an empty paragraph.
            if (tts != null && textToSpeak != null && !textToSpeak.isEmpty()) {
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            } else {
                Log.e("tts", "tts is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
