// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here serves.
// It keeps the logged events in memory instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public final List<String> loggedEvents = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * The params bundle is dropped; only the event name is kept.
     */
    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
    }
}
