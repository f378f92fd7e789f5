/*
 * refresh sends one asynchronous GET and returns at once. The body is stored raw and never parsed
 * here, so GroupingFragment does the parsing when it reads the pref.
 */
package appgroups;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpResponseHandler;

import config.AppConfig;
import cz.msebera.android.httpclient.Header;

/**
 * Fills pref "groupingDatas", GroupingFragment's cache of the app-groups feed, when the app starts. MainActivity
 * shows the groups tab only when that cache holds groups, and only GroupingFragment (behind that tab) wrote it,
 * so without this the tab could never appear. Same request and same cache as GroupingFragment.fetchGroups; a
 * failed request leaves the cache as it was.
 */
public final class GroupsCache {
    private GroupsCache() {
    }

    public static void refresh(Context context) {
        try {
            // Final so the response callback can write to the same preferences.
            final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Used here only to build the request parameters and to provide the HTTP client.
            AppConfig config = new AppConfig(context, null, null);
            // buildParams supplies the query string appended to the endpoint.
            String url = "https://api.example/apps-grouping-console/get-apps-api.php" + config.buildParams(context);
            config.httpClient().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // An empty body leaves the cache untouched. new String decodes the bytes with
                    // the platform default charset.
                    if (response != null && response.length > 0) {
                        prefs.edit().putString("groupingDatas", new String(response)).apply();
                    }
                }

                // Failures do nothing, so the previous cache stays.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
