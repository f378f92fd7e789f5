// Stand-in for Firebase Dynamic Links' link builder (com.google.firebase:firebase-dynamic-links).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class AndroidParameters {
        final int minimumVersion;

        private AndroidParameters(int minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private int minimumVersion;

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }

    public static class Builder {
        private final FirebaseDynamicLinks links;
        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder uri = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", String.valueOf(link));
            // Only amv is written; the library's long link also carries apn, the Android package
            // name.
            if (androidParameters != null) uri.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            return new DynamicLink(uri.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri longLink = buildDynamicLink().getUri();
            // The short path is the long link's hashCode with the sign bit cleared, in base 36, so
            // equal long links get the same short link; the library asks the service for it
            // instead.
            Uri shortLink = Uri.parse("https://" + domain + "/" + Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36));
            links.shortLinks.put(shortLink.toString(), longLink);
            return Tasks.forResult(() -> shortLink);
        }
    }
}
