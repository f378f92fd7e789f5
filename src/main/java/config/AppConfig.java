/*
 * Holds per-run app state in static fields and exposes helpers that other code reaches through an
 * AppConfig instance or statically. The constructor stores the analytics sinks and reads the app
 * version and the saved language. initialize() must run afterwards to fill in the country, the
 * package-derived ids, the device type and the premium values. The query builders read these
 * values back, so a query built before initialize() carries an empty country. The language, the
 * premium flags and every FavoritesStore use one prefs file, and a single static HTTP client
 * serves every instance.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.others.Article2;
import com.loopj.android.http.AsyncHttpClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import couples.relationship.coach.advice.R;
import session.SessionState;

/**
 * The app's shared helper: the query string every server call carries (package, language, version, country),
 * the HTTP client, the favourites store, the network check, and the analytics events.
 */
public class AppConfig {
    /**
     * Seeded in initialize() from the "premiumapp" pref; TrackHomeAdapter.isPremium also ORs it
     * with several purchase flags.
     */
    public static boolean isPremium = false;
    /**
     * Lower-case ISO country taken from the SIM, or from the default locale when there is none; it
     * stays empty until initialize() runs and is URL-encoded into every query params() builds.
     */
    public static String countryCode = "";
    public static String topicId = "";
    public static String defaultTitle = "";
    public static String premiumProductId = "";
    public static String premiumPrice = "";
    public static String premiumPriceMicros = "";
    /**
     * Set by the constructor from PackageInfo; if that lookup throws it keeps its previous value,
     * which is 0 on first use, and topicId then ends in "_v0".
     */
    public static int versionCode = 0;
    public static String analyticsCategory = "";
    public static String tracker = "";
    public static String trackingId = "";
    /**
     * Either "p" or "t", chosen in initialize() from the R.bool.is_phone resource; layoutMode and
     * deviceType are always assigned together, so they hold the same value.
     */
    public static String layoutMode = "p";
    public static String deviceType = "p";

    /**
     * Static so that trackEvent works without an instance; a constructor replaces them only with
     * non-null arguments, so a later AppConfig built with nulls keeps the earlier sinks.
     */
    private static Tracker gaTracker;
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * One client shared by all instances; the three client getters below all return it.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    private final Context context;
    public String appVersion = "";
    public String language;
    public SessionState session;
    /**
     * All three names are assigned the same FavoritesStore object, so a write through any of them
     * is seen by the others.
     */
    public final FavoritesStore database;
    public final FavoritesStore favoritesRepository;
    public final FavoritesStore favouritesStore;

    public AppConfig(Context context, Tracker tracker, FirebaseAnalytics analytics) {
        this.context = context;
        if (tracker != null) gaTracker = tracker;
        if (analytics != null) firebaseAnalytics = analytics;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "en" is used only when no language has ever been saved; params() reads the pref again on
        // each call, so this field acts only as its fallback.
        language = prefs(context).getString("languageset", "en");
        database = favoritesRepository = favouritesStore = new FavoritesStore(prefs(context));
    }

    /** Sets the shared values for this run and starts the session. */
    public void initialize() {
        String pkg = context.getPackageName();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A device without a SIM can report an empty string here, and the next line then falls
            // back to the locale.
            countryCode = tm != null ? tm.getSimCountryIso() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: with no SIM and a default locale of en_US this gives "US", which the next line
        // lowers to "us".
        if (countryCode == null || countryCode.isEmpty()) countryCode = Locale.getDefault().getCountry();
        countryCode = countryCode.toLowerCase(Locale.ROOT);
        analyticsCategory = tracker = trackingId = pkg;
        // Example: package com.a.b with versionCode 12 gives "com.a.b_v12".
        topicId = pkg + "_v" + versionCode;
        defaultTitle = context.getString(R.string.app_name);
        layoutMode = deviceType = context.getResources().getBoolean(R.bool.is_phone) ? "p" : "t";
        isPremium = prefs(context).getBoolean("premiumapp", false);
        premiumPrice = prefs(context).getString("monthlyPrice", "");
        premiumPriceMicros = prefs(context).getString("price_macro", "");
        // A new SessionState on every call, so calling initialize() again discards the previous
        // session.
        session = new SessionState();
    }

    private static SharedPreferences prefs(Context context) {
        // Every pref this class reads or writes lives in the private file named after the package;
        // TrackHomeAdapter opens the same file.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** package, language, version and country, after the given separator. */
    private String params(Context ctx, String first) {
        // A null ctx falls back to the context given to the constructor.
        Context c = ctx != null ? ctx : context;
        // Example with "?": ?package=com.a.b&lang=en&version=1.2&country=us; with "&" the same
        // text is meant to be appended to a URL that already has a query.
        return first + "package=" + c.getPackageName()
                + "&lang=" + prefs(c).getString("languageset", language)
                + "&version=" + encode(appVersion)
                + "&country=" + encode(countryCode);
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty parameter rather than as the text null.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // the query for a URL that has none yet
    public String getUrlParameters(Context ctx) { return params(ctx, "?"); }
    /**
     * Same output as getUrlParameters.
     */
    public String getDefaultParams(Context ctx) { return params(ctx, "?"); }
    public String buildParams(Context ctx) { return params(ctx, "?"); }
    public String getBaseParams(Context ctx) { return params(ctx, "?"); }
    public String getHomeUrlParams(Context ctx) { return params(ctx, "?"); }
    public String getFestivalParams(Context ctx) { return params(ctx, "?"); }

    // the same, added to a URL that has a query already
    public String getListUrlParameters(Context ctx) { return params(ctx, "&"); }
    /**
     * Same output as getListUrlParameters.
     */
    public String getQueryParams(Context ctx) { return params(ctx, "&"); }
    public String getUrlParams(Context ctx) { return params(ctx, "&"); }
    public String buildBaseParams(Context ctx) { return params(ctx, "&"); }
    public String getCommonParams(Context ctx) { return params(ctx, "&"); }

    public String getLanguageParams(Context ctx) {
        // Only the language, already prefixed with '&' so it can be appended to an existing query.
        return "&lang=" + prefs(ctx != null ? ctx : context).getString("languageset", language);
    }

    /**
     * All three return the shared static client.
     */
    public AsyncHttpClient getHttpClient() { return client; }
    public AsyncHttpClient getClient() { return client; }
    public AsyncHttpClient httpClient() { return client; }

    /** Whether the device is online; the given answer when that can't be told. */
    public static boolean isConnected(Context ctx, boolean whenUnknown) {
        try {
            // A missing permission or a null service throws and yields whenUnknown, whereas no
            // active network is a definite false.
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return whenUnknown;
        }
    }

    /**
     * Both delegate unchanged to isConnected.
     */
    public static boolean isNetworkAvailable(Context ctx, boolean whenUnknown) { return isConnected(ctx, whenUnknown); }
    public static boolean checkNetwork(Context ctx, boolean whenUnknown) { return isConnected(ctx, whenUnknown); }

    /** An analytics event: a Google Analytics hit, and the same event in Firebase. */
    public static void trackEvent(String category, String action, String label, boolean nonInteraction) {
        // Each sink is used only if some constructor received it; if neither was set, the event is
        // dropped without any error.
        if (gaTracker != null) {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "event");
            hit.put("&ec", category);
            hit.put("&ea", action);
            hit.put("&el", label);
            hit.put("&ni", nonInteraction ? "1" : "0");
            gaTracker.send(hit);
        }
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("label", label);
            // Firebase event names accept only letters, digits and underscores, so every other
            // character is replaced; example: "com.a.b" is logged as "com_a_b".
            firebaseAnalytics.logEvent(category.replaceAll("[^A-Za-z0-9_]", "_"), bundle);
        }
    }

    /**
     * Same as trackEvent.
     */
    public static void logEvent(String category, String action, String label, boolean nonInteraction) {
        trackEvent(category, action, label, nonInteraction);
    }

    /** Favourite videos, kept in the app's prefs by their upper-cased title, and the cached home JSON. */
    public static class FavoritesStore {
        private final SharedPreferences prefs;

        FavoritesStore(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * Parses the whole "favoritesStore" map again on every call; a missing key parses "{}" to
         * an empty map, and JSON that yields null also becomes an empty map.
         */
        private LinkedHashMap<String, Article2> load() {
            LinkedHashMap<String, Article2> map = new Gson().fromJson(prefs.getString("favoritesStore", "{}"),
                    new TypeToken<LinkedHashMap<String, Article2>>() {}.getType());
            return map != null ? map : new LinkedHashMap<>();
        }

        public ArrayList<Article2> getFavorites() {
            // A new list in map order, which is the order titles were first added.
            return new ArrayList<>(load().values());
        }

        public ArrayList<Article2> getFavourites() {
            return getFavorites();
        }

        public boolean hasFavorite(String key) {
            return load().containsKey(key);
        }

        public void addFavorite(String key, Article2 article) {
            LinkedHashMap<String, Article2> map = load();
            // Putting an existing key replaces the article but keeps its original position.
            map.put(key, article);
            // The whole map is rewritten on each add; apply() writes to disk asynchronously, but
            // later reads in the same process already see the new value.
            prefs.edit().putString("favoritesStore", new Gson().toJson(map)).apply();
        }

        public void saveJson(String json, String key) {
            // Stored under "cachedJson_" plus the key, while getCachedJson only ever reads the
            // "main" entry.
            prefs.edit().putString("cachedJson_" + key, json).apply();
        }

        public String getCachedJson() {
            return prefs.getString("cachedJson_main", "");
        }
    }
}
