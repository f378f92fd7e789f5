/*
 * A single-screen host. onCreate asks chooseScreen, which picks a navigation destination id and
 * also fills a Bundle with that screen's arguments. It then inflates the navigation graph, makes
 * that id the start destination and installs the graph with those arguments. Player requests
 * become web-page requests through playerArgs, which builds an asset page address, and they are
 * also saved as the recent video. The toolbar, the share and favourites menu, and stopMedia, which
 * walks the view tree to pause every WebView, act on whichever screen is shown.
 */
package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.ixnonor.crafts.fragment.ArticleSlidingFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.net.URLEncoder;

import org.json.JSONObject;

import config.AppConfig;
import couples.relationship.coach.advice.R;

/**
 * Hosts one screen opened from elsewhere in the app, chosen by the intent's extras:
 * <ul>
 *   <li>{@code articlefragment} (+ {@code id}, {@code push}): the article reader;</li>
 *   <li>{@code videofragment} (+ {@code code}, {@code name}, {@code sliding}, {@code tag}): a category's or tag's video list;</li>
 *   <li>{@code searchFragment}: search;</li>
 *   <li>{@code playerfragment} / {@code playerShortsFavfragment} (+ {@code code}, {@code title}, {@code channel},
 *       {@code category}): the video player, a player page shown in the web-view screen;</li>
 *   <li>{@code fragment}="webview" + Bundle {@code args} ({@code url}, {@code title}, {@code params}, {@code referal},
 *       {@code feedback}): a web page in the web-view screen.</li>
 * </ul>
 * The extras (or the built arguments) become the screen's arguments. Intents with none of these close at once.
 */
public class SecondMainActivity extends AppCompatActivity {

    /** The player pages bundled in the assets. */
    static final String PLAYER_PAGES = "file:///android_asset/player/";
    /** The page shown for a feedback link that names no page. */
    static final String FEEDBACK_PAGE = "file:///android_asset/feedback/feedback.html";

    /** Pauses every audio and video element of a page. */
    private static final String PAUSE_MEDIA_JS =
            "(function(){var m=document.querySelectorAll('video,audio');"
                    + "for(var i=0;i<m.length;i++){try{m[i].pause();}catch(e){}}})()";

    /**
     * These are public so the hosted screens can reach them through the activity; onCreate sets
     * all of them before the graph is installed.
     */
    public AppConfig appConfig;
    public ProgressWheel progressWheel;
    public ScreenNavigator fragmentNavigator;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        toolbar = findViewById(R.id.second_toolbar);
        progressWheel = findViewById(R.id.second_progress_wheel);
        appConfig = new AppConfig(this, null, null);
        // setupToolbar relies on the toolbar field assigned just above.
        setupToolbar();

        // chooseScreen fills args as a side effect, and for video lists it may also set the
        // activity title.
        Bundle args = new Bundle();
        int screen = chooseScreen(getIntent(), args);
        // 0 covers a missing extras bundle, no known flag, a player request without a code, and a
        // web-view request without its args Bundle.
        if (screen == 0) {
            Log.e("SecondMainActivity", "no screen named in the intent's extras");
            finish();
            return;
        }
        try {
            // The cast and getNavController run inside the try, so a layout with no
            // NavHostFragment at this id makes the activity close instead of crashing.
            NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
            NavController navController = host.getNavController();
            fragmentNavigator = new ScreenNavigator(navController);
            NavGraph graph = navController.getNavInflater().inflate(R.xml.second_nav_graph);
            // Overriding the graph's declared start destination is what lets one graph serve every
            // screen this activity can open.
            graph.setStartDestination(screen);
            // After a re-creation this restores the saved back stack instead of the start screen.
            navController.setGraph(graph, args);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /** The destination the intent asks for, its arguments put into args; 0 when it names none. */
    int chooseScreen(Intent intent, Bundle args) {
        // The flags are checked in a fixed order, so an intent carrying several gets the first
        // match: article, video list, search, player, then web page.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return 0;
        }
        if (intent.getBooleanExtra("articlefragment", false)) {
            // All extras, including the boolean flags themselves, are copied into the screen's
            // arguments.
            args.putAll(extras);
            return R.id.articleReaderScreen;
        }
        if (intent.getBooleanExtra("videofragment", false)) {
            args.putAll(extras);
            String name = intent.getStringExtra("name");
            // The title is set only for a non-empty name, so an empty or missing name keeps the
            // activity's default title.
            if (name != null && !name.isEmpty()) {
                setTitle(name);
            }
            return R.id.videoListScreen;
        }
        if (intent.getBooleanExtra("searchFragment", false)) {
            args.putAll(extras);
            return R.id.searchScreen;
        }
        // Only shorts pass a category into the player address; a plain player request leaves
        // category out of the URL even when the intent carries one.
        boolean shorts = intent.getBooleanExtra("playerShortsFavfragment", false);
        if (shorts || intent.getBooleanExtra("playerfragment", false)) {
            String code = intent.getStringExtra("code");
            if (code == null || code.isEmpty()) {
                return 0;
            }
            // Only the built player arguments are copied here, not the intent's extras.
            args.putAll(playerArgs(code, intent.getStringExtra("title"), intent.getStringExtra("channel"),
                    shorts ? intent.getStringExtra("category") : null, shorts));
            try {
                // Home's recent-video row
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("recentVideo", new JSONObject().put("code", code)
                        .put("title", intent.getStringExtra("title")).put("channel", intent.getStringExtra("channel"))
                        .put("category", intent.getStringExtra("category")).toString()).apply();
            } catch (Exception e) {
                // A failure here only loses the recent-video entry; the player still opens.
                e.printStackTrace();
            }
            return R.id.webPageScreen;
        }
        if ("webview".equals(intent.getStringExtra("fragment"))) {
            Bundle page = intent.getBundleExtra("args");
            if (page == null) {
                return 0;
            }
            // The page bundle's own keys become the arguments; the outer intent extras are not
            // copied.
            args.putAll(page);
            String url = page.getString("url");
            // A feedback request with no address falls back to the bundled feedback page and asks
            // for the app's parameters. A url that is given is kept as it is.
            if (page.getBoolean("feedback", false) && (url == null || url.isEmpty())) {
                args.putString("url", FEEDBACK_PAGE);
                args.putBoolean("params", true);
            }
            return R.id.webPageScreen;
        }
        return 0;
    }

    /**
     * The web-view arguments of the player for a video: playVertical.html for shorts, playRstream.html for a
     * code that is a video file's address, playUnified.html for a video id. The page reads code, channel and
     * category from its query; the web-view screen adds the app's parameters and the title (nameinapp).
     */
    Bundle playerArgs(String code, String title, String channel, String category, boolean shorts) {
        String page;
        if (shorts) {
            page = "playVertical.html";
        } else if (code.startsWith("http://") || code.startsWith("https://")) {
            page = "playRstream.html";
        } else {
            page = "playUnified.html";
        }
        String url = PLAYER_PAGES + page + "?code=" + encode(code);
        if (channel != null && !channel.isEmpty()) {
            url += "&channel=" + encode(channel);
        }
        if (category != null && !category.isEmpty()) {
            url += "&category=" + encode(category);
        }
        // The title falls back in this order: the given title, then the channel, then the app's
        // name.
        if (title == null || title.isEmpty()) {
            title = (channel != null && !channel.isEmpty()) ? channel : getString(R.string.app_name);
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        // params tells the web-view screen to append the app's parameters, as the feedback branch
        // also does.
        args.putBoolean("params", true);
        args.putBoolean("video", true);
        return args;
    }

    /**
     * Encodes a query value in form style, so spaces become plus signs; if encoding fails, the raw
     * value is used.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Shows the action bar with an up arrow. Under a theme without an action bar the layout's toolbar
     * becomes the action bar.
     */
    public void setupToolbar() {
        try {
            // The layout's toolbar is installed only when the theme gave no action bar, because
            // setSupportActionBar refuses when one already exists.
            if (getSupportActionBar() == null && toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
                setSupportActionBar(toolbar);
            }
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
                bar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Pauses the audio and video of the web pages on screen (the page's own stop() is the fragment's job). */
    public void stopMedia() {
        try {
            // The search starts at the navigation host's view, so only web pages inside the hosted
            // screens are paused.
            pauseMedia(findViewById(R.id.main_content_fragment2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first walk: a WebView is paused and not searched further, and every other ViewGroup
     * has all its children visited.
     */
    private void pauseMedia(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            // The script runs asynchronously, and no result is awaited before the WebView itself
            // is paused.
            webView.evaluateJavascript(PAUSE_MEDIA_JS, null);
            // Paired with the webView.onResume() of the web-view screen's onResume.
            webView.onPause();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                pauseMedia(group.getChildAt(i));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.second_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Through the dispatcher, so the screen's own back handling (page history) applies.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        if (id == R.id.share_menu) {
            shareApp();
            return true;
        }
        if (id == R.id.favs) {
            try {
                startActivity(new Intent(this, com.ixnonor.crafts.fragment.favorite.FavoriteActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The app's store link; in the article reader, the current page's title and share link instead. */
    private void shareApp() {
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            String appLink = getString(R.string.link_start) + getPackageName();
            String text = getString(R.string.take_a_look_at) + " " + getString(R.string.app_name) + ": " + appLink;
            // The primary navigation fragment of the host's child manager is the screen currently
            // shown.
            Fragment shown = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2))
                    .getChildFragmentManager().getPrimaryNavigationFragment();
            if (shown instanceof ArticleSlidingFragment) {
                // The article reader gets both the app link and the default text and returns the
                // text to share.
                text = ((ArticleSlidingFragment) shown).shareText(appLink, text);
            }
            send.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(send, getString(R.string.share_with_friends)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
