/*
 * Decides for each link whether the WebView loads it itself or hands it to another app. Every link
 * handed off is followed by an "otherAppsLinkOpened" analytics event carrying appName and the
 * saved language.
 */
package appgroups;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Web client of OtherAppsActivity's bundled page for one app of the app groups. Pages of the
 * bundle (file://) stay in the WebView; any other link leaves it: Play Store links open the
 * Play Store (the web listing when there is none), the rest open in whatever handles them
 * (the app's own deep links come back to MainActivity through its intent filter).
 */
public class AppWebViewClient extends WebViewClient {

    Activity activity;
    Context context;
    SharedPreferences prefs;
    String appName;

    public AppWebViewClient(Activity activity, Context context, SharedPreferences prefs, String appName) {
        this.activity = activity;
        this.context = context;
        this.prefs = prefs;
        this.appName = appName;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the url itself. A null url is treated the same
        // way.
        if (url == null || url.startsWith("file:") || url.startsWith("about:") || url.startsWith("javascript:")) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            if ("market".equals(uri.getScheme())) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?" + uri.getQuery())));
                }
            } else {
                // Any other scheme, such as https or mailto, goes to whatever app handles it. If
                // none does, the exception is printed and nothing opens.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try, so the event is logged even when opening the link failed.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("app", appName);
            bundle.putString("language", prefs != null ? prefs.getString("languageset", "en") : "en");
            FirebaseAnalytics.getInstance(context).logEvent("otherAppsLinkOpened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always true here, so the WebView never loads a non-bundle url itself, even when no app
        // could open it.
        return true;
    }
}
