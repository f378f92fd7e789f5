/*
 * Logs named analytics events through one shared EventTracker. getInstance creates it on the first
 * call, and later calls return that same object whatever context they pass. Each event carries the
 * package name and the saved language as parameters.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's own event helper: one named event, logged through Firebase Analytics with the app id and
 * the chosen language.
 */
public class EventTracker {
    private static EventTracker instance;
    private final Context context;

    private EventTracker(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold on to an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) instance = new EventTracker(context);
        return instance;
    }

    public void track(String eventName) {
        try {
            Bundle params = new Bundle();
            params.putString("app_id", context.getPackageName());
            // Reads the language from pref "languageset" in the package-named preferences, or "en"
            // when it was never set.
            params.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getString("languageset", "en"));
            // Firebase event names take letters, digits and underscores only.
            FirebaseAnalytics.getInstance(context).logEvent(eventName.replaceAll("[^A-Za-z0-9_]", "_"), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
