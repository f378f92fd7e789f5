/*
 * Routes every link opened in the home WebView. Both shouldOverrideUrlLoading overloads, the
 * request-based one and the older String one, pass the URL to openLink. openLink's return value
 * tells the WebView whether to cancel its own load. Links on DEEP_LINK_HOST are matched by path
 * prefix in a fixed order, and the first match wins. onPageFinished hands the stored category to
 * the page through JavaScript.
 */
package webclient;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.CourseSelectActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;

import org.json.JSONObject;

import couples.relationship.coach.advice.R;

/**
 * The web client of the bundled home page (assets/onboarding/newhome.html). The page stays in the
 * WebView; its links are the app's deep links (https://deeplinks.example/...) and go into the app's
 * screens:
 * <ul>
 * <li>/search: the search screen (SecondMainActivity, searchFragment)</li>
 * <li>/video/&lt;code&gt;: the player (SecondMainActivity, playerfragment)</li>
 * <li>/ai: the AI page (NewAIActivity, openAIPage)</li>
 * <li>/courses: the courses tab, or CourseSelectActivity outside MainActivity</li>
 * <li>/categories: the category banners (HomeBannerFragment, a destination of MainActivity)</li>
 * <li>any other deep link (category, article(s), premium, openurl, review, feedback...): MainActivity's
 * own deep-link handling</li>
 * <li>any other web address: the browser</li>
 * </ul>
 * When the page has loaded it is told the category picked for today (pref randomCategory).
 */
public class HomeWebViewClient extends WebViewClient {
    /**
     * Compared exactly with the parsed host, so other hosts, subdomains included, are treated as
     * ordinary web addresses.
     */
    static final String DEEP_LINK_HOST = "deeplinks.example";
    private final Activity context;
    private final Activity activity;
    private final SharedPreferences prefs;

    /**
     * context starts only the external VIEW intent, and activity starts every in-app route. Both
     * may be the same activity.
     */
    public HomeWebViewClient(Activity context, Activity activity, SharedPreferences prefs) {
        this.context = context;
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // The empty default means nothing is sent until the preference has been stored.
            String category = prefs.getString("randomCategory", "");
            if (!category.isEmpty()) {
                // The page is checked for the function first, so pages without it run no call.
                // JSONObject.quote makes the category a JavaScript string literal, escaping quotes
                // and backslashes.
                view.evaluateJavascript("window.setRandomCategory && window.setRandomCategory("
                        + JSONObject.quote(category) + ");", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openLink(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openLink(url);
    }

    /** False for the bundled pages (they load in the WebView); true once the link has been sent on. */
    boolean openLink(String url) {
        // Returning false lets the WebView load the URL itself. A null URL is treated the same
        // way.
        if (url == null || url.startsWith("file:") || url.startsWith("about:") || url.startsWith("javascript:")) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            if (DEEP_LINK_HOST.equals(uri.getHost())) {
                // getPath can be null, for example for a URL that is only a host. The empty string
                // then falls through to the last branches.
                String path = uri.getPath() == null ? "" : uri.getPath();
                if (path.startsWith("/search")) {
                    Intent intent = new Intent(activity, SecondMainActivity.class);
                    intent.putExtra("searchFragment", true);
                    activity.startActivity(intent);
                } else if (path.startsWith("/video/")) {
                    Intent intent = new Intent(activity, SecondMainActivity.class);
                    intent.putExtra("playerfragment", true);
                    // The code is everything after "/video/", further slashes included. Absent
                    // title or channel query parameters put null extras.
                    intent.putExtra("code", Uri.decode(path.substring("/video/".length())));
                    intent.putExtra("title", uri.getQueryParameter("title"));
                    intent.putExtra("channel", uri.getQueryParameter("channel"));
                    activity.startActivity(intent);
                } else if (path.startsWith("/ai")) {
                    Intent intent = new Intent(activity, NewAIActivity.class);
                    intent.putExtra("openAIPage", true);
                    activity.startActivity(intent);
                } else if (path.startsWith("/courses")) {
                    // Inside MainActivity the courses tab is reached by navigation in the same
                    // activity instead of starting a new one.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).navController.navigate(R.id.dietListFragment, null);
                    } else {
                        activity.startActivity(new Intent(activity, CourseSelectActivity.class));
                    }
                } else if (path.startsWith("/categories") && activity instanceof MainActivity) {
                    ((MainActivity) activity).navController.navigate(R.id.homeBannerFragment, null);
                } else if (activity instanceof MainActivity) {
                    // MainActivity passes a category's code on as it stands, so it gets it decoded.
                    ((MainActivity) activity).handleDeepLink(path.startsWith("/category/") ? Uri.decode(url) : url, "", activity);
                } else {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("link", url);
                    activity.startActivity(intent);
                }
            } else {
                // Any failure to start the intent, such as no app handling it, is caught below.
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when routing failed, so the WebView never loads a deep link or an
        // outside page itself.
        return true;
    }
}
