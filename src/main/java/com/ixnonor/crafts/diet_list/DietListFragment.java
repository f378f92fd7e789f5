/*
 * Shows a list of plans fetched as JSON from a remote endpoint, with a SharedPreferences cache
 * that is refreshed at most once per calendar day. onViewCreated resets the list state, starts an
 * interstitial ad load and calls refreshDietList. When offline, refreshDietList shows a retry
 * dialog; otherwise it either fetches (no cache yet, or the stored day string is not today's) or
 * builds from the cache. fetchDietList sends an asynchronous GET, builds from the cache at once,
 * and on success stores the response and sometimes builds from it. Each build turns home.plans
 * into DietItems with a random label, and showDietList then picks a linear or two-column grid
 * adapter.
 */
package com.ixnonor.crafts.diet_list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import couples.relationship.coach.advice.R;

import cz.msebera.android.httpclient.Header;

import config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pd.DietItem;
import pd.GridDietAdapter;
import pd.LinearDietAdapter;

/**
 * The fields hold list state shared by the fetch, cache and display paths. prefs must be set in
 * onViewCreated before refreshDietList, fetchDietList or loadCachedDietList runs, because each of
 * them reads the cache keys through it.
 */
public class DietListFragment extends Fragment {
    /**
     * Both views are looked up in onViewCreated. progressBar is hidden when a build finishes or
     * the request fails, and recyclerView gets a new adapter on every showDietList call.
     */
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * dietItems, sectionTags and sectionPositions start afresh in every onViewCreated (and on a
     * course change, in the adapter); each build appends to them.
     */
    ArrayList<DietItem> dietItems = new ArrayList<>();
    /**
     * Null until the load callback delivers an ad, and set back to null when a load fails.
     * showDietList passes its value at that moment to each new adapter.
     */
    private  InterstitialAd interstitialAd;
    /**
     * The activity's private preferences file, named after the package. It holds the cached
     * responses ("dietListJson" or "dietListJson_<course id>"), the selected "currentCourseId",
     * the last fetch day "courseDataSeed", plus "courseVisibility" and "languageset".
     */
    SharedPreferences prefs;
    /**
     * Supplies the HTTP client and the base query parameters for fetchDietList, and is also passed
     * to each adapter.
     */
    AppConfig apiClient;
    /**
     * Reassigned by both getVisibleCourseNames and getVisiblePackageNames. Because showDietList
     * calls them in that order, the field then holds the package names.
     */
    ArrayList<String> courseNames = null;
    /**
     * showDietList creates one of the two adapters per call, chosen by isPhone; the other keeps
     * any earlier instance or stays null. onAdLoaded hands a late ad to whichever of them exist.
     */
    LinearDietAdapter linearAdapter;
    GridDietAdapter gridAdapter;
    /**
     * Parallel to sectionPositions: entry k pairs a row tag with an index. Each build starts from
     * ("coursesSelect", 0) and appends ("newDietData", i) for each plan, so three plans give four
     * entries in each list.
     */
    ArrayList<String> sectionTags;
    ArrayList<Integer> sectionPositions;
    /**
     * Set only by the ad load callbacks. loadInterstitialAd requests nothing while it is true.
     */
    public boolean adLoaded = false;
    /**
     * Read from the is_phone boolean resource in onViewCreated and onConfigurationChanged. It
     * stays true, meaning the linear list, if that lookup throws.
     */
    boolean isPhone = true;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DietListFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the dialog but does not show it. It cannot be cancelled by tapping outside or
     * pressing back, so the user must pick retry or cancel. Retry repeats the choice
     * refreshDietList makes, and cancel returns to the home tab. Returns null if building throws;
     * callers call show() inside their own try blocks.
     */
    private AlertDialog buildNoConnectionDialog(final Context context){
        AlertDialog dialog;
        try {
            dialog = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                // Connectivity is checked again at click time. If still offline, a
                                // fresh copy of this dialog is shown, because pressing a button
                                // closes the current one.
                                if(isNetworkAvailable(context)){
                                    if(!prefs.getString("currentCourseId", "").equals("")){
                                        // With no cached response for the selected course there is
                                        // nothing to build locally, so a fetch is the only option.
                                        if(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")){
                                            fetchDietList();
                                            return;
                                        }
                                        try {
                                            // The day string is written before the fetch starts. A
                                            // second retry on the same day therefore builds from
                                            // the cache even if that fetch failed.
                                            final Date today = Calendar.getInstance().getTime();
                                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                            String presentDateStr = df.format(today);
                                            if(!prefs.getString("courseDataSeed", "").equals(presentDateStr)){
                                                prefs.edit().putString("courseDataSeed", presentDateStr).apply();
                                                fetchDietList();
                                                return;
                                            }
                                            // Same day and a cached response: the list is built
                                            // from the cache with no network call.
                                            loadCachedDietList();
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else {
                                        // With no course id selected, the shared "dietListJson"
                                        // key is used instead of a per-course key; the steps
                                        // mirror the branch above.
                                        if(prefs.getString("dietListJson", "").equals("")){
                                            fetchDietList();
                                            return;
                                        }
                                        try {
                                            final Date today = Calendar.getInstance().getTime();
                                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                            String presentDateStr = df.format(today);
                                            if(!prefs.getString("courseDataSeed", "").equals(presentDateStr)){
                                                prefs.edit().putString("courseDataSeed", presentDateStr).apply();
                                                fetchDietList();
                                                return;
                                            }
                                            loadCachedDietList();
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else {
                                    buildNoConnectionDialog(context).show();
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                // Moves both the nav controller and the bottom navigation
                                // selection to the home destination, so the tab bar matches the
                                // screen shown. This needs the host to be MainActivity; otherwise
                                // the cast throws and the exception is only printed.
                                dialogInterface.dismiss();
                                // go back to the home tab
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto))
                                            .setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).create();
        }
        catch(Exception e){
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_diet_list, container, false);
    }

    /**
     * Reads "courseVisibility" as a JSON array of objects and returns their "name" values in
     * order; for [{"name":"A"},{"name":"B"}] the result is [A, B]. Returns null when the string is
     * empty, is "[]", is not valid JSON, or when any object lacks "name".
     */
    public ArrayList<String> getVisibleCourseNames(){
        try{
            String visibleCourses = prefs.getString("courseVisibility", "");
            if(!visibleCourses.equals("") && !visibleCourses.equals("[]")){
                JSONArray courseVisibility = new JSONArray(visibleCourses);
                courseNames = new ArrayList<>();
                for(int i=0; i<courseVisibility.length(); i++){
                    courseNames.add(i, courseVisibility.getJSONObject(i).getString("name"));
                }
                return courseNames;
            }
            else {
                return null;
            }
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Same parsing as getVisibleCourseNames, but collects "package_name" instead. The list is
     * returned and is also stored in the shared courseNames field.
     */
    public ArrayList<String> getVisiblePackageNames(){
        try{
            String visibleCourses = prefs.getString("courseVisibility", "");
            if(!visibleCourses.equals("") && !visibleCourses.equals("[]")){
                JSONArray courseVisibility = new JSONArray(visibleCourses);
                courseNames = new ArrayList<>();
                for(int i=0; i<courseVisibility.length(); i++){
                    courseNames.add(i, courseVisibility.getJSONObject(i).getString("package_name"));
                }
                return courseNames;
            }
            else {
                return null;
            }
        }
        catch(Exception e){
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        try{
            // This value decides between the linear list and the two-column grid in showDietList.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        }
        catch(Exception e){
            e.printStackTrace();
        }


        // prefs has to be assigned here, before refreshDietList below, because every cache check
        // reads through it.
        prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        try{
            // Logs an analytics event with the chosen language (default "en") and the package
            // name. Failures are only printed, so the screen still loads.
            Bundle bundle = new Bundle();
            String language = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            bundle.putString("language", language);
            bundle.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.logEvent("CourseFragmentOpened", bundle);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // The fragment object can outlive its view, so the list is cleared and the section lists
        // replaced before each new build. Without this, every build would append after items left
        // over from an earlier view.
        dietItems.clear();
        sectionTags = new ArrayList<>();
        sectionPositions = new ArrayList<>();
        // The leading ("coursesSelect", 0) pair comes before any plan rows. In the grid layout,
        // position 0 is the row that spans both columns.
        sectionTags.add("coursesSelect");
        sectionPositions.add(Integer.valueOf(0));
        progressBar = view.findViewById(R.id.dietListProgress);
        recyclerView = view.findViewById(R.id.dietListRv);
        // Reuses the activity's analyticsHelper when the host is a MainActivity that has one.
        // Otherwise, including when the cast fails, a new AppConfig is built with null for its
        // last two arguments.
        try {
            if(((MainActivity) (getActivity())).analyticsHelper!=null){
                apiClient = ((MainActivity) (getActivity())).analyticsHelper;
            }
            else {
                apiClient =  new AppConfig(getActivity(), null, null);
            }
        } catch (Exception e) {
            apiClient =  new AppConfig(getActivity(), null, null);
        }
        // The ad load starts before the list is filled; an ad that arrives later is passed into
        // the adapters by onAdLoaded.
        loadInterstitialAd();
        refreshDietList(getActivity());
    }

    /**
     * Sends an asynchronous GET and, without waiting, calls loadCachedDietList so any cached data
     * shows while the request runs. The response handler builds the list from the new data only
     * when no cache existed for the key in use. When a cache already exists, the new response is
     * only stored and appears on a later cached load.
     */
    public void fetchDietList(){
        try{
            String url="https://api.example/app-console/get-learn-series-api.php?page=home&type=home";
            // The query string is the fixed page/type pair, then whatever buildBaseParams appends,
            // then appname set to the course id when one is selected.
            url += apiClient.buildBaseParams(getActivity());
            if(!prefs.getString("currentCourseId", "").equals("")){
                url += "&appname=" + prefs.getString("currentCourseId", "");
            }
            Log.d("newbasevalues", "url: " + url);

            try {
                apiClient.getHttpClient().get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The body is decoded with the platform default charset.
                            String response = new String(responseBody);
                            if(!prefs.getString("currentCourseId", "").equals("")){
                                // An empty body or "[]" is ignored and the cache is left
                                // untouched.
                                if(response.equals("") || response.equals("[]")){
                                    //do nothing
                                }
                                else {
                                    // A body identical to the cached one needs no storing or
                                    // rebuilding.
                                    if(response.equals(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""))){
                                        return;
                                    }
                                    try {
                                        Log.d("afawefaw", "before dietListJson top");
                                        Log.d("afawefaw", "before dietListJson id: dietListJson_" + prefs.getString("currentCourseId", ""));
                                        // the list is only built here when nothing was cached for this course yet
                                        if(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")){
                                            Log.d("afawefaw", "before dietListJson_ item top: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            Log.d("afawefaw", "before dietListJson_ item bottom: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            JSONArray plans = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home").getJSONArray("plans");
                                            for(int i=0;i<plans.length();i++){
                                                try {
                                                    // Each field defaults to an empty string, and goals
                                                    // to an empty list, when the plan object lacks that
                                                    // key.
                                                    String name = "", quote = "", pack = "", coverImage = "", desc = "", diff = "", timeTaken = "";
                                                    ArrayList<String> goals = new ArrayList<>();
                                                    if(plans.getJSONObject(i).has("name")){
                                                        name = plans.getJSONObject(i).getString("name");
                                                    }
                                                    if(plans.getJSONObject(i).has("package_name")){
                                                        pack = plans.getJSONObject(i).getString("package_name");
                                                    }
                                                    if(plans.getJSONObject(i).has("coverImage")){
                                                        coverImage = plans.getJSONObject(i).getString("coverImage");
                                                    }
                                                    if(plans.getJSONObject(i).has("description")){
                                                        desc = plans.getJSONObject(i).getString("description");
                                                    }
                                                    if(plans.getJSONObject(i).has("timeTaken")){
                                                        timeTaken = plans.getJSONObject(i).getString("timeTaken");
                                                    }
                                                    if(plans.getJSONObject(i).has("quote")){
                                                        quote = plans.getJSONObject(i).getString("quote");
                                                    }
                                                    if(plans.getJSONObject(i).has("goals")){
                                                        JSONArray goalsArr = plans.getJSONObject(i).getJSONArray("goals");
                                                        // Goals keep their order from the JSON array.
                                                        for(int j=0; j<goalsArr.length(); j++){
                                                            try {
                                                                goals.add(j, goalsArr.getString(j));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    try {
                                                        Random rand = new Random();
                                                        // nextInt(6) yields 0 to 5. Values 1 to 4 each pick
                                                        // one label, while 0 and 5 both fall to the default.
                                                        // So "trending" comes up twice as often (2 in 6) as
                                                        // each of the other labels (1 in 6).
                                                        int rand_int1 = rand.nextInt(6);

                                                        switch (rand_int1) {
                                                            case 1:
                                                                diff = getActivity().getResources().getString(R.string.featured);
                                                                break;
                                                            case 2:
                                                                diff = getActivity().getResources().getString(R.string.our_favorites);
                                                                break;
                                                            case 3:
                                                                diff = getActivity().getResources().getString(R.string.try_something_new);
                                                                break;
                                                            case 4:
                                                                diff = getActivity().getResources().getString(R.string.newly_added);
                                                                break;
                                                            default:
                                                                diff = getActivity().getResources().getString(R.string.trending);
                                                                break;
                                                        }
                                                    }
                                                    catch (Exception e){
                                                        Log.d("grher", "error: " + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                    // These entries come after the starting
                                                    // ("coursesSelect", 0) pair, so plan i sits at index
                                                    // i + 1 of sectionTags while its section position
                                                    // stays i.
                                                    sectionTags.add("newDietData");
                                                    sectionPositions.add(Integer.valueOf(i));
                                                    dietItems.add(new DietItem(name, pack, coverImage, desc, diff, timeTaken, quote, goals, plans.getJSONObject(i).toString()));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // showDietList installs a new adapter, so this is
                                            // where freshly fetched data becomes visible.
                                            progressBar.setVisibility(View.GONE);
                                            showDietList(dietItems);
                                            return;
                                        }
                                        // Reached when this course already had a cache and the
                                        // response differs from it. The new data is stored under
                                        // the key for the course id as read at this moment, and
                                        // the list is not rebuilt now.
                                        if(!prefs.getString("currentCourseId", "").equals("")){
                                            prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                        }
                                        else {
                                            prefs.edit().putString("dietListJson", response).apply();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else {
                                // Without a selected course, the shared "dietListJson" key is used
                                // for both the comparison and the write.
                                if(response.equals("") || response.equals("[]")){
                                    //do nothing
                                }
                                else if(prefs.getString("dietListJson", "").equals(response)){
                                    return;
                                }
                                else {
                                    try {
                                        // an existing cache is only updated; the list is built from it next time
                                        if(!prefs.getString("dietListJson", "").equals("")){
                                            // The write goes to the course key if a course id was
                                            // set after the request began; otherwise it goes to
                                            // the shared key.
                                            if(!prefs.getString("currentCourseId", "").equals("")){
                                                prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            }
                                            else {
                                                prefs.edit().putString("dietListJson", response).apply();
                                            }
                                            return;
                                        }
                                        // Reached only while "dietListJson" is empty. The course
                                        // id as read now decides which key receives the response.
                                        if(!prefs.getString("currentCourseId", "").equals("")){
                                            if(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                                prefs.edit().putString("dietListJson", response).apply();
                                            }
                                            else {
                                                prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            }
                                        }
                                        else {
                                            prefs.edit().putString("dietListJson", response).apply();
                                        }
                                        // The array is parsed from the stored value, with the key
                                        // chosen by the course id as it reads at this point.
                                        JSONArray plans = null;
                                        if(!prefs.getString("currentCourseId", "").equals("")){
                                            plans = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home").getJSONArray("plans");
                                        }
                                        else {
                                            plans = new JSONObject(prefs.getString("dietListJson", "")).getJSONObject("home").getJSONArray("plans");
                                        }
                                        // Same per-plan mapping as in the course branch, but
                                        // without a per-plan try. A plan that is not an object
                                        // therefore ends the whole loop through the JSONException
                                        // catch below.
                                        for(int i=0;i<plans.length();i++){
                                            String name = "", quote = "", pack = "", coverImage = "", desc = "", diff = "", timeTaken = "";
                                            ArrayList<String> goals = new ArrayList<>();
                                            if(plans.getJSONObject(i).has("name")){
                                                name = plans.getJSONObject(i).getString("name");
                                            }
                                            if(plans.getJSONObject(i).has("package_name")){
                                                pack = plans.getJSONObject(i).getString("package_name");
                                            }
                                            if(plans.getJSONObject(i).has("coverImage")){
                                                coverImage = plans.getJSONObject(i).getString("coverImage");
                                            }
                                            if(plans.getJSONObject(i).has("description")){
                                                desc = plans.getJSONObject(i).getString("description");
                                            }
                                            if(plans.getJSONObject(i).has("timeTaken")){
                                                timeTaken = plans.getJSONObject(i).getString("timeTaken");
                                            }
                                            if(plans.getJSONObject(i).has("quote")){
                                                quote = plans.getJSONObject(i).getString("quote");
                                            }
                                            if(plans.getJSONObject(i).has("goals")){
                                                JSONArray goalsArr = plans.getJSONObject(i).getJSONArray("goals");
                                                for(int j=0; j<goalsArr.length(); j++){
                                                    try {
                                                        goals.add(j, goalsArr.getString(j));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            try {
                                                Random rand = new Random();
                                                int rand_int1 = rand.nextInt(6);

                                                switch (rand_int1) {
                                                    case 1:
                                                        diff = getContext().getResources().getString(R.string.featured);
                                                        break;
                                                    case 2:
                                                        diff = getContext().getResources().getString(R.string.our_favorites);
                                                        break;
                                                    case 3:
                                                        diff = getContext().getResources().getString(R.string.try_something_new);
                                                        break;
                                                    case 4:
                                                        diff = getContext().getResources().getString(R.string.newly_added);
                                                        break;
                                                    default:
                                                        diff = getContext().getResources().getString(R.string.trending);
                                                        break;
                                                }
                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            sectionTags.add("newDietData");
                                            sectionPositions.add(Integer.valueOf(i));
                                            dietItems.add(new DietItem(name, pack, coverImage, desc, diff, timeTaken, quote, goals, plans.getJSONObject(i).toString()));
                                        }
                                        // The list is shown only after the loop over all plans has
                                        // finished.
                                        progressBar.setVisibility(View.GONE);
                                        showDietList(dietItems);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }catch(Exception e){
                            Log.d("artilceitem", "error in async: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called right after the request is queued, not from the callback. With a cache, the
            // user sees data at once; with an empty cache, it logs and builds nothing.
            loadCachedDietList();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false. If the lookup itself throws, it returns true, so callers go on and try
     * the request.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.isConnected()) {
                    return true;
                } else return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Requests one interstitial ad unless one has already loaded, and the result arrives
     * asynchronously. A failure clears both the ad and the flag, so a later call can try again. A
     * success stores the ad and passes it to any adapter that already exists.
     */
    public void loadInterstitialAd(){
        try {
            if(!adLoaded){
                AdRequest adRequest = new AdRequest.Builder().build();
                String ad_id = getResources().getString(R.string.interstitial_ad_id);
                InterstitialAd.load(getActivity(), ad_id, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("learnads", loadAdError.toString());
                        interstitialAd = null;
                        adLoaded = false;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        if(linearAdapter!=null){
                            linearAdapter.setInterstitialAd(ad);
                        }
                        if(gridAdapter!=null){
                            gridAdapter.setInterstitialAd(ad);
                        }
                        adLoaded = true;
                        Log.i("learnads", "onAdLoaded");
                    }
                });
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses how to fill the list. Offline, it shows the retry dialog. Online with no cache for
     * the key in use, it fetches. Otherwise it compares today's day string with "courseDataSeed":
     * it fetches when they differ, recording today first, and builds from the cache when they
     * match. For example, a cache written yesterday triggers one fetch today, and a later call
     * today loads from the cache.
     */
    public void refreshDietList(Context context){
        try{
            if(!isNetworkAvailable(context)){
                buildNoConnectionDialog(context).show();
                return;
            }
            // A selected course id uses its own key, "dietListJson_<id>". The day string is a
            // single value for all courses, so switching course on the same day loads that
            // course's cache without fetching, as long as it has one.
            if(!prefs.getString("currentCourseId", "").equals("")){
                if(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")){
                    fetchDietList();
                    return;
                }
                else {
                    try {
                        final Date today = Calendar.getInstance().getTime();
                        // Formatted with the device locale, so the month abbreviation follows the
                        // language. A locale change during the day can make the strings differ and
                        // cause one extra fetch.
                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                        String presentDateStr = df.format(today);
                        if(!prefs.getString("courseDataSeed", "").equals(presentDateStr)){
                            prefs.edit().putString("courseDataSeed", presentDateStr).apply();
                            fetchDietList();
                            return;
                        }
                        else {
                            loadCachedDietList();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                if(prefs.getString("dietListJson", "").equals("")){
                    fetchDietList();
                    return;
                }
                else {
                    try {
                        final Date today = Calendar.getInstance().getTime();
                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                        String presentDateStr = df.format(today);
                        if(!prefs.getString("courseDataSeed", "").equals(presentDateStr)){
                            prefs.edit().putString("courseDataSeed", presentDateStr).apply();
                            fetchDietList();
                            return;
                        }
                        else {
                            loadCachedDietList();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the list from the cached response for the key in use and shows it. Unlike the fetch
     * path, it inserts each item with add(i, ...), while sectionTags and sectionPositions still
     * append.
     */
    public void loadCachedDietList(){
        // Nothing is built unless the key read below holds data: "dietListJson_<id>" when a course
        // id is selected, else "dietListJson".
        if(prefs.getString(prefs.getString("currentCourseId", "").equals("") ? "dietListJson" : "dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")){
            Log.d("dietitem", " empty ");
        }
        else {
            try {
                JSONArray plans = null;
                // With a course selected, items come from its own key and the method returns here;
                // the shared key below is used only when no course is selected.
                if(!prefs.getString("currentCourseId", "").equals("")){
                    if(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")){
                        return;
                    }
                    // Expects an object whose "home" holds an array "plans". Any other shape
                    // throws a JSONException, which is caught at the end, and nothing is shown.
                    plans = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home").getJSONArray("plans");
                    for(int i=0;i<plans.length();i++){
                        String name = "", quote = "", pack = "", coverImage = "", desc = "", diff = "", timeTaken = "";
                        ArrayList<String> goals = new ArrayList<>();
                        if(plans.getJSONObject(i).has("name")){
                            name = plans.getJSONObject(i).getString("name");
                        }
                        if(plans.getJSONObject(i).has("package_name")){
                            pack = plans.getJSONObject(i).getString("package_name");
                        }
                        if(plans.getJSONObject(i).has("coverImage")){
                            coverImage = plans.getJSONObject(i).getString("coverImage");
                        }
                        if(plans.getJSONObject(i).has("description")){
                            desc = plans.getJSONObject(i).getString("description");
                        }
                        if(plans.getJSONObject(i).has("timeTaken")){
                            timeTaken = plans.getJSONObject(i).getString("timeTaken");
                        }
                        if(plans.getJSONObject(i).has("quote")){
                            quote = plans.getJSONObject(i).getString("quote");
                        }
                        if(plans.getJSONObject(i).has("goals")){
                            JSONArray goalsArr = plans.getJSONObject(i).getJSONArray("goals");
                            for(int j=0; j<goalsArr.length(); j++){
                                try {
                                    goals.add(j, goalsArr.getString(j));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Only a missing string resource is caught here; the label then stays
                        // empty and the item is still added.
                        try {
                            Random rand = new Random();
                            int rand_int1 = rand.nextInt(6);

                            switch (rand_int1) {
                                case 1:
                                    diff = getContext().getResources().getString(R.string.featured);
                                    break;
                                case 2:
                                    diff = getContext().getResources().getString(R.string.our_favorites);
                                    break;
                                case 3:
                                    diff = getContext().getResources().getString(R.string.try_something_new);
                                    break;
                                case 4:
                                    diff = getContext().getResources().getString(R.string.newly_added);
                                    break;
                                default:
                                    diff = getContext().getResources().getString(R.string.trending);
                                    break;
                            }
                        }
                        catch (Resources.NotFoundException e){
                            e.printStackTrace();
                        }
                        sectionTags.add("newDietData");
                        sectionPositions.add(Integer.valueOf(i));
                        // Items are inserted in order from 0, so on an empty list each plan lands
                        // at the index matching its place in the array.
                        dietItems.add(i, new DietItem(name, pack, coverImage, desc, diff, timeTaken, quote, goals, plans.getJSONObject(i).toString()));
                    }
                    progressBar.setVisibility(View.GONE);
                    showDietList(dietItems);
                    return;
                }
                // With no course selected, the shared "dietListJson" key is parsed; the loop below
                // matches the course branch.
                plans = new JSONObject(prefs.getString("dietListJson", "")).getJSONObject("home").getJSONArray("plans");
                for(int i=0;i<plans.length();i++){
                    String name = "", quote = "", pack = "", coverImage = "", desc = "", diff = "", timeTaken = "";
                    ArrayList<String> goals = new ArrayList<>();
                    if(plans.getJSONObject(i).has("name")){
                        name = plans.getJSONObject(i).getString("name");
                    }
                    if(plans.getJSONObject(i).has("package_name")){
                        pack = plans.getJSONObject(i).getString("package_name");
                    }
                    if(plans.getJSONObject(i).has("coverImage")){
                        coverImage = plans.getJSONObject(i).getString("coverImage");
                    }
                    if(plans.getJSONObject(i).has("description")){
                        desc = plans.getJSONObject(i).getString("description");
                    }
                    if(plans.getJSONObject(i).has("timeTaken")){
                        timeTaken = plans.getJSONObject(i).getString("timeTaken");
                    }
                    if(plans.getJSONObject(i).has("quote")){
                        quote = plans.getJSONObject(i).getString("quote");
                    }
                    if(plans.getJSONObject(i).has("goals")){
                        JSONArray goalsArr = plans.getJSONObject(i).getJSONArray("goals");
                        for(int j=0; j<goalsArr.length(); j++){
                            try {
                                goals.add(j, goalsArr.getString(j));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        Random rand = new Random();
                        int rand_int1 = rand.nextInt(6);

                        switch (rand_int1) {
                            case 1:
                                diff = getContext().getResources().getString(R.string.featured);
                                break;
                            case 2:
                                diff = getContext().getResources().getString(R.string.our_favorites);
                                break;
                            case 3:
                                diff = getContext().getResources().getString(R.string.try_something_new);
                                break;
                            case 4:
                                diff = getContext().getResources().getString(R.string.newly_added);
                                break;
                            default:
                                diff = getContext().getResources().getString(R.string.trending);
                                break;
                        }
                    }
                    catch (Resources.NotFoundException e){
                        e.printStackTrace();
                    }
                    sectionTags.add("newDietData");
                    sectionPositions.add(Integer.valueOf(i));
                    dietItems.add(i, new DietItem(name, pack, coverImage, desc, diff, timeTaken, quote, goals, plans.getJSONObject(i).toString()));
                }
                progressBar.setVisibility(View.GONE);
                showDietList(dietItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the RecyclerView's adapter with a new one. The adapter gets the given list, the
     * section lists, the current ad, and the visible course and package names.
     */
    public void showDietList(ArrayList<DietItem> dietList){
        // Keeps up to 20 item views that have scrolled off screen, so they can come back without
        // being bound again.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        RecyclerView.Adapter adapter;

        if(isPhone){
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            linearAdapter =  new LinearDietAdapter(getActivity(), getActivity(), dietList, interstitialAd, apiClient, getVisibleCourseNames(), getVisiblePackageNames(), this, sectionTags, sectionPositions);

            adapter = linearAdapter;
        }
        else {
            // Grid layout with two columns per row, used when isPhone is false.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            // the first row spans both columns
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Returns the number of columns a position takes: 2 at position 0 and 1
                    // elsewhere. With four positions, the first fills a line alone, positions 1
                    // and 2 share the second line, and position 3 starts a third.
                    return position == 0 ? 2 : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            gridAdapter =  new GridDietAdapter(getActivity(), getActivity(), dietList, interstitialAd, apiClient, getVisibleCourseNames(), getVisiblePackageNames(), this, sectionTags, sectionPositions);

            adapter = gridAdapter;
        }

        // Setting a new adapter discards the previous one along with its view holders.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try{
            isPhone = getResources().getBoolean(R.bool.is_phone);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
