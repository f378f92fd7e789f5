/*
 * Shows a bundled HTML page from the app's assets in a WebView, with query parameters from
 * AppConfig, the intent's appName extra and a dark-mode flag. onCreate opens the package's
 * SharedPreferences, builds the AppConfig and finds the WebView. It then calls
 * checkConnectionAndLoad, which loads the page only when a connection is reported. Otherwise it
 * shows a dialog whose Retry repeats the check and whose Cancel finishes the activity.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import appgroups.AppWebViewClient;

import couples.relationship.coach.advice.R;

import config.AppConfig;

public class OtherAppsActivity extends AppCompatActivity {

    WebView webView;
    AppConfig dataStore;
    /**
     * loadPage appends parameters to this field itself, so it holds the bare asset path only until
     * the first load.
     */
    String pageUrl="file:///android_asset/onboarding/newhome.html";
    SharedPreferences prefs = null;

    /**
     * Builds but does not show the dialog. Retry loads the page if online, or shows a freshly
     * built dialog; Cancel finishes the activity when the context is an Activity. Returns null if
     * building throws.
     */
    private AlertDialog buildNoConnectionDialog(final Context context)
    {
        AlertDialog dialog = null;
        try
        {
            dialog = new android.app.AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if(isNetworkAvailable(context)){
                                    loadPage();
                                }
                                else{
                                    buildNoConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Returns true only for an active, connected network. It stays true if the lookup throws,
     * which lets the page load anyway.
     */
    public boolean isNetworkAvailable(Context context)
    {
        boolean result = true;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            result = activeNetwork != null && activeNetwork.isConnected();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The gate run once from onCreate; after that, retries go through the dialog's own button
     * handler.
     */
    public void checkConnectionAndLoad(Context context)
    {
        try
        {
            if(isNetworkAvailable(context))
            {
                loadPage();
            }
            else
            {
                buildNoConnectionDialog(context).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The URL is the asset path, then buildParams, then "&appname=" plus the intent extra, which
     * Java string concatenation turns into "null" when missing. Depends on webView and dataStore
     * being set; if dataStore is null, buildParams throws and the catch leaves the WebView blank.
     */
    public void loadPage() {
        try {
            final String appName=getIntent().getStringExtra("appName");
            AppWebViewClient webViewClient = new AppWebViewClient(this,this,prefs,appName);
            pageUrl+=dataStore.buildParams(this);
            pageUrl+="&appname="+appName;

            try {
                // The mask keeps only the night bits. Only UI_MODE_NIGHT_YES adds "&dark", so with
                // night mode on the URL ends in "&appname=<name>&dark", while NO and UNDEFINED add
                // nothing.
                final int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        pageUrl+="&dark";
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.d("fafewa",pageUrl);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Uses cached resources even when they are stale and goes to the network only for
            // resources that are not cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAllowContentAccess(true);

            webView.loadUrl(pageUrl);
            webView.setWebViewClient(webViewClient);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);

        prefs = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);

        try {
            // If construction throws, dataStore stays null, and loadPage fails inside its own
            // catch.
            dataStore = new AppConfig(this,null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView = findViewById(R.id.newHome_webView);
        // Runs after the WebView is found, because loadPage configures and loads into it.
        checkConnectionAndLoad(this);

    }
}
