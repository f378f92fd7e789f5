/*
 * Routes each navigation of one WebView through handleLink: app links are rewritten by appLink and
 * dispatched by openAppLink, web-loadable schemes stay in the WebView, and other schemes start
 * system intents. Page start and finish drive the progress wheel. A main-page error with no
 * network hides the WebView and raises one Retry/Cancel dialog, tracked in offlineDialog. Page
 * routes build a Bundle that either goes onto SecondMainActivity's navigator or is passed to a new
 * SecondMainActivity.
 */
package id;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.net.URLDecoder;

import config.AppConfig;
import config.DeepLinkPatterns;
import couples.relationship.coach.advice.R;

/**
 * The web-view screen's client. It spins the wheel while a page loads, keeps app links inside the app and
 * hands other apps' links (mail, store, chat...) to the system, and shows the offline dialog when a page
 * cannot load for want of a connection.
 * <p>
 * App links are those containing {@code deeplinks.example}, {@code exampleapp://app} (read as
 * {@code deeplinks.example}) or {@code http://recipes.example/openurl2/}. Routes that only need a page or the
 * system are handled here: goback, openurl, openurl2, referralurl (a new in-app web page), openurlexternally
 * (the browser), review (the store page), feedback. Every other route (article, articles, category, tags, video,
 * premium, share...) goes to MainActivity as its {@code link} extra, which its deep-link routing reads.
 * <p>
 * The AppConfig argument is the screen's; the screen has already added its parameters to the URL, so the client
 * needs nothing from it.
 */
public class CookbookWebClient extends WebViewClient {
    /**
     * Static so that the static link helpers and openAppLink's route checks share one host string.
     */
    static final String APP_HOST = "deeplinks.example";

    private final Activity activity;
    private final Context context;
    private final String url;
    private final WebView webView;
    private final ProgressWheel progressWheel;
    /**
     * When true, load errors only stop the wheel; the page is never hidden and no dialog appears.
     */
    private final boolean offlineAllowed;
    /**
     * The offline dialog last built, or null; its isShowing check keeps repeated errors from
     * stacking dialogs.
     */
    private AlertDialog offlineDialog;

    public CookbookWebClient(Activity activity, Context context, String url, WebView webView,
                             ProgressWheel progressWheel, boolean offlineAllowed, AppConfig appConfig) {
        this.activity = activity;
        // A null context falls back to the activity, which is then used for every string lookup.
        this.context = context != null ? context : activity;
        this.url = url;
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.offlineAllowed = offlineAllowed;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Wheel failures, including a null wheel, are only logged, so page loading goes on
        // regardless.
        try {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        hideWheel();
    }

    private void hideWheel() {
        try {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Called for the main page only (the newer overload forwards main-frame errors here). */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        hideWheel();
        try {
            // Both conditions must hold: offline mode not allowed and no network at the moment of
            // the error; any other error leaves the WebView's own error page in view.
            if (!offlineAllowed && !AppConfig.isNetworkAvailable(activity, true)) {
                // Hidden so the failed page doesn't show behind the dialog; Retry makes it visible
                // again.
                view.setVisibility(View.INVISIBLE);
                showOfflineDialog(failingUrl != null ? failingUrl : url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Retry reloads the page once online (else the dialog stays); Cancel leaves the screen. */
    private void showOfflineDialog(final String pageUrl) {
        // No dialog is built for a missing or finishing activity, and none while one is already
        // up.
        if (activity == null || activity.isFinishing() || (offlineDialog != null && offlineDialog.isShowing())) {
            return;
        }
        offlineDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(context.getString(R.string.no_connection))
                .setMessage(context.getString(R.string.no_internet))
                .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared first so that a still-offline retry passes the isShowing guard
                        // and can build the next dialog.
                        offlineDialog = null;
                        if (AppConfig.isNetworkAvailable(activity, true)) {
                            webView.setVisibility(View.VISIBLE);
                            // Reloads the failing page, or the screen's URL when the error
                            // reported none.
                            webView.loadUrl(pageUrl);
                        } else {
                            // Still offline: a fresh dialog appears, so the screen waits until the
                            // network returns or the user cancels.
                            showOfflineDialog(pageUrl);
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        offlineDialog = null;
                        try {
                            activity.onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
        offlineDialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer platforms call the request overload and older ones the String one; both share
        // handleLink, so the behaviour matches.
        return handleLink(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleLink(url);
    }

    /** True when the link was taken out of the web view. */
    boolean handleLink(String link) {
        // A null link is left to the WebView.
        if (link == null) {
            return false;
        }
        try {
            // App links are tested before the scheme, so an https link naming the app host opens
            // in the app instead of loading.
            if (isAppLink(link)) {
                openAppLink(appLink(link));
                return true;
            }
            String scheme = Uri.parse(link).getScheme();
            if (scheme == null) {
                return false;
            }
            scheme = scheme.toLowerCase();
            // Schemes the WebView can load itself get false and are left to it.
            if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file") || scheme.equals("about")
                    || scheme.equals("data") || scheme.equals("javascript") || scheme.equals("blob")) {
                return false;
            }
            // mailto:, tel:, market:, intent:, chat apps...: the app that handles them
            Intent intent = scheme.equals("intent") ? Intent.parseUri(link, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // The browsable category limits matching to activities that accept browser links, and
            // clearing the component drops any explicit target an intent: URI named.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("CookbookWebClient", "no app for " + link);
            }
            // Returns true even when nothing started, so the WebView never tries to load a scheme
            // it cannot show.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, such as a malformed intent: URI, is logged and the link is handed
            // back to the WebView.
            return false;
        }
    }

    static boolean isAppLink(String link) {
        // These are plain substring tests, so the markers count anywhere in the link, including
        // inside a query string.
        return link.contains(APP_HOST) || link.contains("exampleapp://app") || link.contains("http://recipes.example/openurl2/");
    }

    /** The link in the deeplinks.example form MainActivity's routing reads. */
    static String appLink(String link) {
        return link.replace("exampleapp://app", APP_HOST)
                .replace("http://recipes.example/", APP_HOST + "/");
    }

    void openAppLink(String link) {
        try {
            // Tracking failures are logged and never stop the routing below.
            AppConfig.trackEvent("Deeplink", link, AppConfig.countryCode, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holds the split of whichever route pattern was tried last; parts[1] is the text after
        // the first match, the target URL.
        String[] parts;
        // Routes are tested in this order and the first match wins, so goback beats any URL route
        // in the same link.
        if (link.contains(APP_HOST + "/goback")) {
            activity.onBackPressed();
        } else if ((parts = DeepLinkPatterns.OPEN_URL.split(link)).length > 1
                || (parts = DeepLinkPatterns.OPEN_URL_2.split(link)).length > 1) {
            // Because || short-circuits, parts comes from OPEN_URL when it matched and from
            // OPEN_URL_2 otherwise; both open the target as an ordinary in-app page.
            openPage(parts[1], title(link), false);
        } else if ((parts = DeepLinkPatterns.REFERRAL_URL.split(link)).length > 1) {
            openPage(parts[1], title(link), true);
        } else if ((parts = DeepLinkPatterns.OPEN_URL_EXTERNALLY.split(link)).length > 1) {
            // The target goes to whichever app views it, normally the browser.
            startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])));
        } else if (link.contains(APP_HOST + "/review")) {
            startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } else if (link.contains(APP_HOST + "/feedback")) {
            Bundle args = new Bundle();
            args.putBoolean("feedback", true);
            args.putString("url", "");
            args.putString("title", "Feedback");
            // SecondMainActivity puts its feedback page in for the empty url
            openWebViewActivity(args);
        } else {
            // Every other route reaches MainActivity with the whole rewritten link, so its routing
            // sees the host form.
            Intent intent = new Intent(activity, com.ixnonor.crafts.activity.MainActivity.class);
            intent.putExtra("link", link);
            startSafely(intent);
        }
    }

    /** The title a link names (catdisplayname=), else the app's default title. */
    private String title(String link) {
        try {
            if (link.contains("catdisplayname=")) {
                // Takes everything after the first catdisplayname= and URL-decodes it, so
                // ...&catdisplayname=Quick%20Meals gives Quick Meals; a bad escape falls through
                // to the default below.
                return URLDecoder.decode(link.split("catdisplayname=")[1], "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppConfig.defaultTitle != null && !AppConfig.defaultTitle.isEmpty()
                ? AppConfig.defaultTitle : context.getString(R.string.app_name);
    }

    private void openPage(String pageUrl, String title, boolean referral) {
        Bundle args = new Bundle();
        args.putString("url", pageUrl);
        args.putString("title", title);
        args.putBoolean("params", !pageUrl.contains("#noparams"));
        if (referral) {
            args.putBoolean("referal", true);
        }
        openPage(args);
    }

    /** In SecondMainActivity the page goes on its back stack; elsewhere a SecondMainActivity shows it. */
    private void openPage(Bundle args) {
        // The navigator is used only when the activity is a SecondMainActivity that has one; if
        // open throws, a new SecondMainActivity is started instead.
        if (activity instanceof SecondMainActivity && ((SecondMainActivity) activity).fragmentNavigator != null) {
            try {
                ((SecondMainActivity) activity).fragmentNavigator.open(R.id.webPageScreen, args);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        openWebViewActivity(args);
    }

    /** SecondMainActivity's web-view route: extras fragment="webview" and the page's args. */
    private void openWebViewActivity(Bundle args) {
        Intent intent = new Intent(activity, SecondMainActivity.class);
        intent.putExtra("fragment", "webview");
        intent.putExtra("args", args);
        startSafely(intent);
    }

    private void startSafely(Intent intent) {
        try {
            // Any failure to start, including no matching activity, is logged and the caller
            // carries on.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
