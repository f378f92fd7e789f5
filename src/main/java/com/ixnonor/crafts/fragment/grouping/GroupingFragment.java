/*
 * Shows groups of apps in a vertical list from a JSON payload that is cached in SharedPreferences
 * under "groupingDatas". onViewCreated sets up the AppConfig, the preferences, the screen size and
 * a GroupingAdapter. It then parses any cached payload at once and starts a network fetch. The
 * fetch parses its response only when nothing was cached, then stores that response, so a newer
 * payload shows up only on a later view creation. groupLabels and groupIndexes are given to the
 * adapter's constructor, filled by parseGroups, and passed again through setGroups.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import couples.relationship.coach.advice.R;

import cz.msebera.android.httpclient.Header;

import config.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import appgroups.AppItem;
import appgroups.GroupItem;
import appgroups.GroupingAdapter;

public class GroupingFragment extends Fragment {

    RecyclerView groupRecycler;
    GroupingAdapter groupAdapter;
    AppConfig dataStore;
    /**
     * Parallel to groupIndexes and appended to by parseGroups, with one entry per parsed group;
     * the lists are never cleared, only recreated in onViewCreated.
     */
    ArrayList<String> groupLabels;
    ArrayList<Integer> groupIndexes;
    /**
     * Stays null until onViewCreated, and fetchGroups' success callback reads it.
     */
    SharedPreferences prefs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_grouping, container, false);
    }

    /**
     * Expects {"home":{"groups":[...]}}. Each group may carry id, name, shortDescription, imageUrl
     * and an apps array whose entries may carry id, name, packageName, frontImageUrl, backImageUrl
     * and color. Missing keys become empty strings. A missing home or groups key leaves the
     * adapter untouched. An empty or null response, or malformed JSON, is dropped silently through
     * the catch.
     */
    public void parseGroups(String response) {
        try {
            if (!response.equals("")) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("home")) {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("home");
                    if (jsonObjectData.has("groups")) {
                        JSONArray jsonArrayGroups = jsonObjectData.getJSONArray("groups");
                        ArrayList<GroupItem> groupItems = new ArrayList<>();
                        ArrayList<AppItem> appItems = null;
                        for (int i = 0; i < jsonArrayGroups.length(); i++) {
                            // Grows in step with groupItems; for 3 groups the labels become
                            // "groupings" three times and the indexes 0, 1, 2.
                            groupLabels.add("groupings");
                            groupIndexes.add(i);
                            String groupId = jsonArrayGroups.getJSONObject(i).has("id") ? jsonArrayGroups.getJSONObject(i).getString("id") : "";
                            String groupName = jsonArrayGroups.getJSONObject(i).has("name") ? jsonArrayGroups.getJSONObject(i).getString("name") : "";
                            String groupDescription = jsonArrayGroups.getJSONObject(i).has("shortDescription") ? jsonArrayGroups.getJSONObject(i).getString("shortDescription") : "";
                            String groupImage = jsonArrayGroups.getJSONObject(i).has("imageUrl") ? jsonArrayGroups.getJSONObject(i).getString("imageUrl") : "";
                            // A new list for each group, so no two GroupItems share their apps.
                            appItems = new ArrayList<>();
                            if (jsonArrayGroups.getJSONObject(i).has("apps")) {
                                JSONArray jsonArrayApps = jsonArrayGroups.getJSONObject(i).getJSONArray("apps");
                                for (int j = 0; j < jsonArrayApps.length(); j++) {
                                    String appId = jsonArrayApps.getJSONObject(j).has("id") ? jsonArrayApps.getJSONObject(j).getString("id") : "";
                                    String appName = jsonArrayApps.getJSONObject(j).has("name") ? jsonArrayApps.getJSONObject(j).getString("name") : "";
                                    String appPackage = jsonArrayApps.getJSONObject(j).has("packageName") ? jsonArrayApps.getJSONObject(j).getString("packageName") : "";
                                    String appFrontImage = jsonArrayApps.getJSONObject(j).has("frontImageUrl") ? jsonArrayApps.getJSONObject(j).getString("frontImageUrl") : "";
                                    String appBackImage = jsonArrayApps.getJSONObject(j).has("backImageUrl") ? jsonArrayApps.getJSONObject(j).getString("backImageUrl") : "";
                                    String appColor = jsonArrayApps.getJSONObject(j).has("color") ? jsonArrayApps.getJSONObject(j).getString("color") : "";
                                    AppItem appItem = new AppItem(appId, appName, appPackage, appFrontImage, appBackImage, appColor);
                                    // j always equals the list's current size here, so this insert
                                    // appends.
                                    appItems.add(j, appItem);
                                }
                            }
                            GroupItem groupItem = new GroupItem(groupId, groupName, groupDescription, groupImage, appItems);
                            groupItems.add(i, groupItem);
                        }
                        // The adapter gets the complete list only after every group has been
                        // parsed.
                        groupAdapter.setGroups(groupItems, groupLabels, groupIndexes);
                    }
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * The request is asynchronous: the URL is the fixed endpoint plus the query string from
     * buildParams, and the result arrives later in onSuccess or onFailure. A failure is ignored,
     * so any cached payload stays as it was.
     */
    public void fetchGroups() {
        try {
            String url = "https://api.example/apps-grouping-console/get-apps-api.php";
            url += dataStore.buildParams(getActivity());
            dataStore.httpClient().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // Decodes the bytes with the platform default charset, which is UTF-8 on
                        // Android.
                        String stringResponse = new String(response);
                        // When a cache already existed, onViewCreated has already shown it, so the
                        // fresh response is only stored. On a first run the cache is empty and the
                        // list is filled from the network; on the next run that stored copy is
                        // shown while a newer one is fetched.
                        if (prefs.getString("groupingDatas", "").equals("")) {
                            parseGroups(stringResponse);
                        }
                        // apply() writes in the background, so the stored copy replaces the old
                        // one without blocking the callback.
                        prefs.edit().putString("groupingDatas", stringResponse).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Same host lookup as in Favorite: a non-MainActivity host or a null field leads to a
            // standalone AppConfig.
            dataStore = ((MainActivity) getActivity()).analyticsHelper;
            if (dataStore == null) {
                dataStore = new AppConfig(getActivity(), null, null);
            }
        } catch (Exception e) {
            dataStore = new AppConfig(getActivity(), null, null);
        }
        // The preferences file is named after the package, the same file OtherAppsActivity opens.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen size in pixels is passed to the adapter, presumably for sizing its items.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        // Created before the adapter because the adapter's constructor receives these same list
        // objects.
        groupLabels = new ArrayList<>();
        groupIndexes = new ArrayList<>();
        try {
            groupRecycler = view.findViewById(R.id.groupingRecyclerView);
            groupRecycler.setItemViewCacheSize(20);
            groupRecycler.setDrawingCacheEnabled(true);
            groupRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            groupRecycler.setLayoutManager(linearLayoutManager);
            groupAdapter = new GroupingAdapter(getActivity(), getActivity(), dataStore, groupLabels, groupIndexes, displayWidth, displayHeight);
            groupRecycler.setAdapter(groupAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Parsing the cache before fetching shows the stored groups right away instead of
            // waiting for the network.
            if (!prefs.getString("groupingDatas", "").equals("")) {
                parseGroups(prefs.getString("groupingDatas", ""));
            }
            fetchGroups();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
