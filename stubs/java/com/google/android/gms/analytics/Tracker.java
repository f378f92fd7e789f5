// Stand-in for Google Analytics' Tracker (com.google.android.gms:play-services-analytics): it keeps the hits
// it is sent in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> sentHits = new ArrayList<>();

    public void send(Map<String, String> hit) {
        sentHits.add(hit);
    }
}
