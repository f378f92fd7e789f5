/*
 * A full-screen activity that shows either the privacy policy or the terms of use in a WebView,
 * chosen by which string extra the intent carries, "privacy" or "termsofuse". Both page addresses
 * get the app config's default parameters plus the app title, or only the title if building the
 * config throws. Before loading, it checks the active network. When offline, it shows a
 * non-cancelable dialog whose retry button checks again and whose cancel button finishes the
 * activity.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import config.AppConfig;
import couples.relationship.coach.advice.R;

public class PrivacyAndTerms extends AppCompatActivity {

    /**
     * Builds the dialog without showing it and returns null if building throws; callers call
     * show() on the result.
     */
    private AlertDialog buildNoConnectionDialog(final Context context, final String url,
                                                final WebView webView) {

        AlertDialog dialog = null;

        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        // Pressing an AlertDialog button dismisses it, so a retry while still
                        // offline builds and shows a fresh dialog.
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                // Retry loads the page, or shows the dialog again while still offline
                                if (isOnline(context)) {
                                    webView.loadUrl(url);
                                } else {
                                    buildNoConnectionDialog(context, url, webView).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel casts the context to an Activity and finishes it,
                                    // closing the screen.
                                    try {
                                        ((Activity) context).finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public boolean isOnline(Context context) {

        // Starts true, so if the connectivity lookup throws, the device counts as online and the
        // load is attempted.
        boolean isConnected = true;

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result means there is no active network, which counts as offline.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                isConnected = true;
            } else {
                isConnected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }

    public void loadUrlOrShowDialog(WebView webView, String url, Context context) {
        try {
            // Writes every requested address to the debug log before checking the network.
            Log.d("theur", url);

            if (isOnline(context)) {
                webView.loadUrl(url);
            } else {
                buildNoConnectionDialog(context, url, webView).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, which this order keeps.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_privacy_and_terms);

        WebView webView = (WebView) findViewById(R.id.privacyandtermsWebview);

        Intent intent = getIntent();

        // JavaScript is enabled so the loaded pages can run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        String privacyurl;
        String termsurl;

        try {
            // The fallback starts the query with "?apptitle=", while this form appends
            // "&apptitle=" after the default parameters, which therefore open the query string.
            AppConfig appConfig = new AppConfig(this, null, null);
            termsurl = "https://apps.example/wellness/terms.php"
                    + appConfig.getDefaultParams(this) + "&apptitle=" + getResources().getString(R.string.app_name2);
            privacyurl = "https://apps.example/wellness/privacy.php"
                    + appConfig.getDefaultParams(this) + "&apptitle=" + getResources().getString(R.string.app_name2);
        } catch (Exception e) {

            termsurl = "https://apps.example/wellness/terms.php" + "?apptitle=" + getResources().getString(R.string.app_name2);
            privacyurl = "https://apps.example/wellness/privacy.php" + "?apptitle=" + getResources().getString(R.string.app_name2);
            e.printStackTrace();
        }

        if (intent.getStringExtra("privacy") != null) {
            loadUrlOrShowDialog(webView, privacyurl, this);
        }

        // If both extras are set, both loads run, and the terms page, loaded last, replaces the
        // privacy page.
        if (intent.getStringExtra("termsofuse") != null) {
            loadUrlOrShowDialog(webView, termsurl, this);
        }
    }
}
