// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), a service that can't be had
// here. Long links are built as the service documents them; short links are made and kept in memory.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;
    public final Map<String, Uri> shortLinks = new LinkedHashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) instance = new FirebaseDynamicLinks();
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }
}
