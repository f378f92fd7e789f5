/*
 * Shows the home screen's grid of category banners, built from a JSON array of category objects
 * that is read first from a local cache and then refreshed from the server. onCreateView inflates
 * the layout once and shows the progress view. It then builds the list from the cached JSON
 * through populateBanners and calls fetchBanners, whose success handler rebuilds the list and
 * rewrites the cache when the response is new. populateBanners turns each JSON object into an
 * Article2, picks a one- or two-column grid and hands the entries to a BannerAdapter; it also
 * refreshes MainActivity's static search-name list and syncs favorites between the database and
 * SharedPreferences. The loaded flag, the static jsonLoaded flag and cachedJson are shared between
 * these steps and decide whether the progress view is hidden and whether a server response
 * triggers a rebuild.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.Article2;
import com.ixnonor.crafts.others.BannerAdapter;

import couples.relationship.coach.advice.R;

import cz.msebera.android.httpclient.Header;

import config.AppConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;

/**
 * Keeps its inflated view when the view is re-created, so the setup in onCreateView runs once per
 * fragment instance; populateBanners and fetchBanners read several of the fields below after that
 * setup.
 */
public class HomeBannerFragment extends Fragment {
    /**
     * Inflated once and reused; onCreateView returns this same view on later calls without
     * repeating any setup.
     */
    View rootView;
    RecyclerView recyclerView;
    private boolean hidden = false;
    public FloatingActionButton voiceFab;
    LinearLayout slidingLayout;
    int screenHeight;
    boolean connected;
    int screenWidth;
    int memoryClass;
    AppConfig appHelper;
    /**
     * Static, so it is shared by every instance; it is set true on the first inflation of any of
     * them.
     */
    public static boolean viewCreated;
    private View progressView;
    Article2 pendingItem = null;
    /**
     * Set at the end of every populateBanners call; onResume hides the progress view only once it
     * is true.
     */
    boolean loaded = false;
    /**
     * The starting value is overwritten with 0 in onCreateView before any list is built.
     */
    int extraItemCount = 3;
    /**
     * Positions that become ad placeholder entries in populateBanners; the same list is also
     * passed to BannerAdapter.
     */
    ArrayList<Integer> hiddenPositions = new ArrayList<>();
    BannerAdapter bannerAdapter = null;
    /**
     * Static, so once any instance's fetch has rebuilt from a response that differs from the
     * cache, later fetches with loadFailed false in any instance skip that kind of rebuild.
     */
    static boolean jsonLoaded;
    int selectedPosition = -1;
    Article2 effectItem = null;
    boolean reloadPending = false;
    boolean menuReady = false;
    /**
     * Cached home JSON text as last read from the database; fetchBanners compares each server
     * response against it. It starts empty, so if the database read throws, the first response
     * always triggers a rebuild.
     */
    String  cachedJson = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Makes onCreateOptionsMenu run so it can hide the activity's menu items while this
            // fragment is shown.
            setHasOptionsMenu(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The null check keeps a returning fragment from re-inflating and re-fetching; its old
        // view, adapter and listeners are reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sliding_fragemnt_adapter, container, false);
            viewCreated = true;
            try {
                slidingLayout = rootView.findViewById(R.id.slidingLinear);

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                Bundle params = new Bundle();

                // Logs the event with the saved "languageset" preference, or "en" when none is
                // stored.
                params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(getActivity()).logEvent("homePageLoaded", params);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {

                // Reuses the activity's helper when it has one; if the host is not a MainActivity,
                // the cast throws and the catch builds a fresh AppConfig instead.
                if (((MainActivity) getActivity()).analyticsHelper == null) {
                    appHelper = new AppConfig(getActivity(), null, null);
                } else {
                    appHelper = ((MainActivity) getActivity()).analyticsHelper;
                }
            } catch (Exception exception) {
                appHelper = new AppConfig(getActivity(), null, null);
            }
            try {
                // Hidden at first; the empty click listener makes the view clickable, so while it
                // is shown it consumes touches instead of letting them reach the list beneath.
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                voiceFab = rootView.findViewById(R.id.main_fab_voice);
                // The search button is hidden for any package name containing "kids" and shown
                // otherwise; the scroll listener added in populateBanners toggles it later as
                // well.
                if (getActivity().getPackageName().contains("kids")) {
                    voiceFab.hide();
                } else {
                    voiceFab.show();
                }
                voiceFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens SecondMainActivity with the "searchFragment" extra set to
                            // true.
                            Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                            intent.putExtra("searchFragment", true);
                            getActivity().startActivity(intent);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                recyclerView = rootView.findViewById(R.id.recyclerView);


                //*****setting LayoutManager*****
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

                // every third item spans the full row
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {

                            // Example: position 0 spans both columns, positions 1 and 2 share the
                            // next row, then position 3 is full width again.
                            if (position % 3 == 0) {
                                return 2;
                            } else {
                                return 1;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return 1;
                    }
                });
                // populateBanners replaces this manager, choosing a layout by mode and list size.
                recyclerView.setLayoutManager(gridLayoutManager);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                // Reads the optional "effectObject" argument; with no arguments the exception is
                // swallowed, and with no such key the value is null, so effectItem stays null in
                // both cases.
                effectItem = (Article2) getArguments().getSerializable("effectObject");
            } catch (Exception exception) {

            }


            try {
                // The result is stored once here and passed to each BannerAdapter built in
                // populateBanners.
                connected = AppConfig.isConnected(getActivity(), true);
                // Zero extra slots with an empty hiddenPositions list means populateBanners places
                // no ad entries. The two must agree: populateBanners fills bannerCount + extraItemCount
                // slots, so each extra slot needs a matching entry in hiddenPositions, or
                // bannersList.get(bannerIndex) runs past the end and the whole list build is abandoned.
                extraItemCount = 0;
                hiddenPositions = new ArrayList<>();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                // getRealMetrics reports the full display size including system bars; screenWidth
                // sizes the banners and margins in populateBanners.
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                // The per-app heap limit in megabytes, passed on to the adapter.
                memoryClass = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            JSONArray jsonArray = null;
            try {
                // This is hidden once populateBanners finishes, or by onPause or onResume.
                progressView.setVisibility(View.VISIBLE);
                // loadSearchNames builds the same URL and query string, so both request the same
                // list.
                String url = getString(R.string.homeurl);

                try {
                    // cachedJson is assigned before parsing, so text that fails to parse is still
                    // kept for the comparison in fetchBanners even though nothing is built from
                    // it.
                    cachedJson = appHelper.database.getCachedJson();
                    jsonArray = new JSONArray(cachedJson);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // With no usable cache nothing is built here, so the first list comes from
                // fetchBanners.
                if (jsonArray != null) {
                    populateBanners(jsonArray, "category");
                }

                // Called after the cache build so the response handler compares against the
                // cachedJson just read; with loadFailed false, an identical response leaves the
                // cached list in place.
                fetchBanners(url + "?versionCode=" + AppConfig.versionCode + appHelper.getUrlParams(getActivity()), false);
                try {
                    AppConfig.trackEvent("Home page", "Loaded", AppConfig.tracker, true);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }


            try {
                AppConfig.trackEvent("Sliding page", "created", AppConfig.tracker, true);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {

            // Each item is hidden in turn; if one is missing, findItem returns null and the
            // exception skips the items after it.
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.share_menu).setVisible(false);
            menu.findItem(R.id.settings_menu).setVisible(false);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPause() {
        try {
            // Hiding it here keeps the progress view from staying up when the user returns, since
            // onResume never shows it again.
            progressView.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            // Dismisses the activity's splash dialog if it is still showing when this fragment
            // pauses.
            if (((MainActivity) getActivity()).splashDialog != null && ((MainActivity) getActivity()).splashDialog.isShowing())
                ((MainActivity) getActivity()).splashDialog.dismiss();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        try {
            // Hides the view only after a list has been built; before that the view keeps whatever
            // state the load left it in.
            if (loaded) progressView.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        super.onResume();
    }


    public Typeface getRobotoBlack(Context context) {
        try {
            // Loads a font from the app's assets for the adapter; it returns null when the asset
            // cannot be loaded, and each call creates a new Typeface.
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Works like getRobotoBlack for the regular face and returns null on failure.
     */
    public Typeface getRobotoRegular(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a dialog the user cannot dismiss with back or an outside tap; it returns null if
     * building fails, and the caller's show() then throws and is caught there.
     */
    private AlertDialog buildNoConnectionDialog(Context context, RecyclerView recyclerView, BannerAdapter adapter) {
        AlertDialog dialog = null;
        try {

            dialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_internet)).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // Retry checks again: it attaches the adapter when online, or else builds
                        // and shows a fresh dialog, so the user loops until connected or until
                        // cancelling.
                        if (isNetworkConnected(context)) {
                            recyclerView.setAdapter(adapter);
                        } else {
                            buildNoConnectionDialog(context, recyclerView, adapter).show();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancel closes the whole activity; context must be an Activity, or the cast
                    // throws and is only logged.
                    try {
                        ((Activity) context).finish();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }).create();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return dialog;
    }
    /**
     * Returns true when the query itself fails, so setAdapterOrDialog then attaches the adapter
     * instead of showing the dialog.
     */
    public boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo is null when there is no active network, which counts as
            // offline.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }

    /**
     * The only place the banner adapter is attached; when offline, the adapter is held by the
     * dialog until Retry succeeds.
     */
    public void setAdapterOrDialog(Context context, RecyclerView recyclerView, BannerAdapter adapter) {
        try {
            if (isNetworkConnected(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                buildNoConnectionDialog(context, recyclerView, adapter).show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
    /**
     * Reads the favorites list stored as Gson JSON under "favslist"; returns null when the key is
     * absent or the read fails.
     */
    public ArrayList<Article2> loadFavorites(){
        ArrayList<Article2> list= null;
        try {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            Gson g = new Gson();

            // The TypeToken subclass keeps the generic element type, so Gson builds Article2
            // objects rather than maps.
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<Article2>>(){}.getType();

            list = g.fromJson(sharedPref.getString("favslist",null),type);


        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return list;
    }
    /**
     * Writes the list back under the same "favslist" key; apply() stores it asynchronously.
     */
    public void saveFavorites(ArrayList<Article2> list){
        try {

            SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            Gson gson = new Gson();
            String json = gson.toJson(list);
            editor.putString("favslist", json);
            editor.apply();

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /** Search's names (MainActivity.selectedItems): the categories of the list, but the first one, blank ones and "premium". */
    static void setSearchNames(JSONArray jsonArray) {
        // A new list replaces the old one, so names added earlier, including the keywords appended
        // in populateBanners, are dropped on each call.
        MainActivity.selectedItems = new ArrayList<>();
        // Example: categories ["A", " B ", "premium", " "] give only [" B "]. Each object is read
        // in its own try, so one without "category" is skipped on its own.
        for (int i = 1; i < jsonArray.length(); i++) {
            try {
                // The raw, untrimmed category string is what gets added.
                String category = jsonArray.getJSONObject(i).getString("category");
                if (!category.trim().isEmpty() && !category.trim().equals("premium")) {
                    MainActivity.selectedItems.add(category);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /** At MainActivity's start: search's names from the cached home categories, or from the server's list (then cached) when none are cached. */
    public static void loadSearchNames(final Context context, final AppConfig helper) {
        try {
            // A null cache makes isEmpty throw, and text that is not a JSON array makes the parser
            // throw; both end in the outer catch without any network request.
            String cached = helper.database.getCachedJson();
            if (!cached.isEmpty()) {
                setSearchNames(new JSONArray(cached));
                return;
            }
            // Runs only when the cache is empty; the response is parsed before it is saved, so
            // text that does not parse is neither used nor cached.
            helper.getHttpClient().get(context, context.getString(R.string.homeurl) + "?versionCode=" + AppConfig.versionCode + helper.getUrlParams(context), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        setSearchNames(new JSONArray(response));
                        helper.database.saveJson(response, "main");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                // Failures are ignored, and the search names stay as they were.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole list from scratch on each call; it runs for the cached JSON and again
     * from fetchBanners when a response is new.
     */
    void populateBanners(final JSONArray jsonArray, final String listType) {

        // Search names are refreshed first, so they update even if the list build below throws.
        setSearchNames(jsonArray);
        try {

            ArrayList<Article2> bannersList = new ArrayList<>();
            BannerAdapter adapter = null;
            // jsonBanner advances in step with i, so each Article2 comes from the object at the
            // same index.
            int jsonBanner = 0;
            for (int i = 0; i < jsonArray.length(); i++) {

                Article2 banner = new Article2();
                try {
                    // Each field is read in its own try, so an object missing one key still yields
                    // a banner with the other fields set; the category also serves as the title.
                    banner.setCategory(jsonArray.getJSONObject(jsonBanner).getString("category"));
                    banner.setTitle(jsonArray.getJSONObject(jsonBanner).getString("category"));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                try {
                    // The same image URL serves as both the full image and the thumbnail.
                    banner.setImageUrl(jsonArray.getJSONObject(jsonBanner).getString("imgurl"));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                try {
                    banner.setThumbUrl(jsonArray.getJSONObject(jsonBanner).getString("imgurl"));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                try {
                    // Every banner gets the same fixed gradient colors, whatever the JSON holds.
                    banner.setStartColor("#24C6DC");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                try {
                    banner.setEndColor("#514A9D");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                try {
                    // A missing deep link becomes the empty string rather than null.
                    banner.setDeepLink(jsonArray.getJSONObject(jsonBanner).getString("deeplinkurl"));
                } catch (Exception exception) {

                    banner.setDeepLink("");
                }


                jsonBanner = jsonBanner + 1;
                bannersList.add(banner);
            }

            int bannerCount = bannersList.size();

            int bannerIndex = 0;
            // nativeSize and both margins come out the same in all three branches. Example: a
            // width of 1080 gives nativeSize 540 and margins of 43 (1080 × 0.04 = 43.2,
            // truncated).
            int margin, margin2;
            int nativeSize;
            // Layout mode "t", or more than 15 banners, selects the two-column grid with
            // full-width rows at positions 0, 3, 6 and so on; otherwise a single column is used.
            // Example: in another mode, 12 banners give one column and 16 give two.
            if (AppConfig.layoutMode != null && AppConfig.layoutMode.equals("t")) {
                nativeSize = (int) (screenWidth * .5);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

                //*****setting LayoutManager*****

                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {

                            if (position % 3 == 0) {
                                return 2;
                            } else {
                                return 1;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return 1;
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
                margin = (int) (screenWidth * .04F);
                margin2 = (int) (screenWidth * .04F);

            } else {
                if (bannersList.size() > 15) {
                    nativeSize = (int) (screenWidth * .5);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

                    //*****setting LayoutManager*****

                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            try {

                                if (position % 3 == 0) {
                                    return 2;
                                } else {
                                    return 1;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            return 1;
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    margin = (int) (screenWidth * .04F);
                    margin2 = (int) (screenWidth * .04F);

                } else {
                    nativeSize = (int) (screenWidth * .5);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    margin = (int) (screenWidth * .04F);
                    margin2 = (int) (screenWidth * .04F);

                }
            }


            // Example with made-up values: 3 banners, extraItemCount 1 and hiddenPositions [2]
            // give banner 0, banner 1, an ad entry, then banner 2. With the values set in
            // onCreateView, entries holds the banners in JSON order.
            ArrayList<Article2> entries = new ArrayList<>();

            // positions listed in hiddenPositions get an ad placeholder, the rest take the next banner
            for (int u = 0; u < bannerCount + extraItemCount; u++) {
                Article2 entry = new Article2();

                if (!hiddenPositions.contains(u)) {

                    // The banner object itself goes into the list, not a copy.
                    entry = bannersList.get(bannerIndex);
                    bannerIndex++;
                } else {
                    try {
                        // Ad entries carry fixed values: "ad" as both category and title, their
                        // own gradient, and a fixed deep-link string.
                        entry.setCategory("ad");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    try {
                        entry.setStartColor("#606c88");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    try {
                        entry.setEndColor("#3f4c6b");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    try {
                        entry.setDeepLink("facebook");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    try {
                        entry.setTitle("ad");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                entries.add(entry);
            }
            // The adapter receives the entries, sizes, fonts, the connectivity flag from
            // onCreateView and the memory class, along with hiddenPositions holding the same
            // positions used above.
            adapter = new BannerAdapter(entries, nativeSize, screenWidth, margin, margin2, hiddenPositions, getRobotoRegular(getContext()), getRobotoBlack(getContext()), connected, memoryClass, getResources(), getActivity().getPackageName(), getActivity(), null, progressView, true,recyclerView);
            // Keeps the adapter of the latest build reachable from the fragment.
            bannerAdapter = adapter;
            // Attaching goes through the connectivity check, so while offline the new list is not
            // shown until the dialog's Retry succeeds.
            setAdapterOrDialog(getContext(), recyclerView, adapter);
            recyclerView.clearOnScrollListeners(); // a rebuild replaces the earlier build's listener
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        // Scrolling down (positive dy) hides the search button and scrolling up
                        // shows it; a dy of zero leaves it as it is.
                        if (dy > 0) {
                            voiceFab.hide();
                        } else if (dy < 0) {
                            voiceFab.show();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
            // Hidden whether or not the adapter was attached above.
            progressView.setVisibility(View.GONE);
            try{
                // Only three package names get keywords; the outer test requires exact matches, so
                // the inner contains checks pick the same string resource that exact matches
                // would.
                if(getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("com.ixnonor.crafts")|| getActivity().getPackageName().equals("com.ixnonor.beautyvideos")){
                    int stringId = 0;
                    if(getActivity().getPackageName().equals("com.ixnonor.hairstyles")){
                        stringId = R.string.keywords_hairstyles;
                    }else if(getActivity().getPackageName().contains("com.ixnonor.crafts")){
                        stringId = R.string.keywords_crafts;
                    }else if(getActivity().getPackageName().contains("com.ixnonor.beautyvideos")){
                        stringId = R.string.keywords_beauty;

                    }
                    if(stringId != 0) {
                        // The resource is split on commas without trimming, so any spaces after
                        // commas stay in the keywords.
                        String[] keywords = getString(stringId).split(",");

                        ArrayList<String> keywordList = new ArrayList<>(Arrays.asList(keywords));
                        // This is the same static list that setSearchNames fills; the categories
                        // are sorted, then the sorted keywords are appended after them. Example:
                        // categories [C, A] and keywords "b,a" give [A, C, a, b].
                        Collections.sort(((MainActivity) getActivity()).selectedItems);
                        Collections.sort(keywordList);
                        ((MainActivity) getActivity()).selectedItems.addAll(keywordList);
                    }
                }

            }catch(Exception exception){
                exception.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Set even when building the list failed. onResume relies on this flag to decide whether to hide
        // the progress view.
        loaded = true;
        // Merges favorites between SharedPreferences and the database: preference favorites not
        // already in the database are added, then the database list is written back to the
        // preferences.
        try {
            ArrayList<Article2>  savedFavs;
            try {
                ArrayList<Article2> recentFav = appHelper.database.getFavorites();
                savedFavs = loadFavorites();
                if(savedFavs != null && savedFavs.size() > 0){
                    try{
                        for(int k=0;k <savedFavs.size();k++){
                            // The match uses Article2's equals.
                            if(recentFav.contains(savedFavs.get(k))){
                                savedFavs.remove(k);
                            }
                        }
                    }catch(Exception exception){
                        exception.printStackTrace();
                    }
                    try{
                        for (Article2 article : savedFavs) {
                            // Favorites are keyed by the uppercased title, so titles that differ
                            // only in case count as one; a null title throws, and the catch ends
                            // the remaining additions.
                            if(!appHelper.database.hasFavorite(article.getTitle().toUpperCase())) {
                                appHelper.database.addFavorite(article.getTitle().toUpperCase(), article);
                            }


                        }
                    }catch(Exception exception){
                        exception.printStackTrace();
                    }

                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                Log.d("thelistis", appHelper.database.getFavorites() != null ? "top " + appHelper.database.getFavorites() : "null value ");

                // The preference copy is overwritten with the database's list, so the preferences
                // mirror the database after the merge.
                saveFavorites(appHelper.database.getFavorites());

                Log.d("thelistis", "bottom ");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * loadFailed chooses between an unconditional rebuild (true) and a rebuild only when the
     * response is new (false).
     */
    void fetchBanners(String url, final Boolean loadFailed) {
        try {
            appHelper.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                        String response = new String(responseBody);
                        JSONArray jsonArray = new JSONArray(response);
                        try {

                            Random r = new Random();
                            // Picks one category at random and stores it as "randomCategory". An
                            // empty array makes nextInt throw, and the fallback's getJSONObject(0)
                            // throws as well, which skips the rebuild below by way of the outer
                            // catch.
                            int randomIndex = r.nextInt(jsonArray.length());

                            sharedPref.edit().putString("randomCategory", jsonArray.getJSONObject(randomIndex).getString("category")).apply();

                        } catch (Exception exception) {
                            sharedPref.edit().putString("randomCategory", jsonArray.getJSONObject(0).getString("category")).apply();

                            exception.printStackTrace();
                        }
                        if (loadFailed) {

                            // Rebuilds and overwrites the cache unconditionally, then rereads
                            // cachedJson so later comparisons use the stored text.
                            populateBanners(jsonArray, "category");
                            appHelper.database.saveJson(response, "main");
                            cachedJson = appHelper.database.getCachedJson();
                            Log.d("json new", "loadfailed");
                        } else {
                            // Rebuilds when there was no cached text, or when the response differs
                            // from the cache and no instance has yet rebuilt from a differing
                            // response. Example: cache "[A]" and response "[A,B]" with jsonLoaded
                            // false rebuild the list and cache "[A,B]"; an identical response does
                            // nothing. The comparison is exact string equality.
                            if (cachedJson== null || cachedJson.isEmpty() || (!response.equals(cachedJson) && !jsonLoaded)) {
                                // Set before rebuilding, so a later differing response in this
                                // process is neither shown nor cached unless the cache is empty.
                                jsonLoaded = true;
                                populateBanners(jsonArray, "category");
                                appHelper.database.saveJson(response, "main");
                                cachedJson = appHelper.database.getCachedJson();
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                // On failure the progress view is hidden; whatever was built from the cache stays displayed.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    progressView.setVisibility(View.GONE);
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }
}
