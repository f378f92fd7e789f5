/*
 * Hosts a WebView that shows the local share-card page from the app's assets and carries the day
 * count that RewardAdapter sends as writerPageCount. onCreate configures the WebView, exposes
 * AppJsInterface to page script, builds the page URL from AppConfig parameters and hands it to
 * loadShareCard. loadShareCard loads the page only when isNetworkAvailable reports a connection.
 * Otherwise it shows a dialog that cannot be cancelled and lets the user retry or leave.
 * RewardWebViewClient is given the activity, the preferences and the day count.
 */
package com.ixnonor.crafts.fragment.streak

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import app.reward.AppJsInterface
import app.reward.RewardWebViewClient
import config.AppConfig

import couples.relationship.coach.advice.R

class StreakRewardActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_streak_reward)

        // The preferences file is named after the package, is private to the app, and is handed on
        // to RewardWebViewClient.
        val prefs = this.getSharedPreferences(this.packageName, Context.MODE_PRIVATE)
        val config = AppConfig(this, null, null)
        // The count defaults to 0 when the launching intent carries no such extra.
        val days = intent.getIntExtra("writerPageCount",0)

        webView = findViewById<WebView>(R.id.rewardWebView)
        val settings = webView.getSettings()
        // Script and DOM storage are on for the page, and file access lets it load from
        // android_asset. Both file-URL cross-access flags stay off.
        settings.setJavaScriptEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setAllowFileAccess(true)
        settings.setLoadsImagesAutomatically(true)
        settings.setAllowFileAccessFromFileURLs(false)
        settings.setAllowUniversalAccessFromFileURLs(false)
        // Page script reaches AppJsInterface under the name appInterface.
        webView.addJavascriptInterface( AppJsInterface(this), "appInterface")
        val params = config.buildParams(this)

        // The buildParams output is appended verbatim right after shareCard.html.
        val url = "file:///android_asset/shareCard/shareCard.html$params"
        loadShareCard(webView, url, this)
        // The client is attached after loadShareCard has been called, and a load started later
        // from the Retry button runs with it in place.
        webView.setWebViewClient(RewardWebViewClient(this,this,prefs,days))
    }
    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // From Android Q onward, the active network's capabilities decide. Older versions fall
            // back to the deprecated NetworkInfo check. A missing network or capabilities object
            // counts as offline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val nw = cm.activeNetwork ?: return false
                val caps = cm.getNetworkCapabilities(nw) ?: return false
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                @Suppress("DEPRECATION") val info = cm.activeNetworkInfo
                info != null && info.isConnectedOrConnecting
            }
        } catch (e: Exception) {
            // Assume a connection when the check itself fails
            true
        }
    }

    private fun buildNoInternetDialog(
        context: Context,
        url: String,
        webView: WebView
    ): AlertDialog? {
        // Returns null if building the dialog throws, and callers then hit !!, whose exception
        // their own catch logs. The Cancel button finishes the activity, which requires context to
        // be an Activity.
        try {
            return AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(
                    getString(R.string.retry)
                ) { _: DialogInterface?, _: Int ->
                    try {
                        if (isNetworkAvailable(context)) {
                           // Retry checks the network again. While still offline it builds and
                           // shows a fresh dialog, so the prompt repeats until a connection
                           // appears or Cancel is pressed.
                           webView.loadUrl(url)
                        } else {
                            val dialog = buildNoInternetDialog(context, url, webView)
                            dialog!!.show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .setNegativeButton(
                    getString(R.string.cancel)
                ) { _: DialogInterface?, _: Int ->
                    try {
                        (context as Activity).finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .create()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Called from onCreate with this activity as the context.
     */
    fun loadShareCard(webView: WebView,url: String,context: Context){
        try {
            if (isNetworkAvailable(context)) {
                webView.loadUrl(url)
            } else {
                val dialog = buildNoInternetDialog(context, url, webView)
                dialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
