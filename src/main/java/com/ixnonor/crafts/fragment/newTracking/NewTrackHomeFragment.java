/*
 * Builds the home tab as a vertical list of sections, described by two parallel lists of section
 * names and indices and rendered by a TrackHomeAdapter. On view creation it reads festival,
 * category, story and shorts JSON cached in SharedPreferences, decides which sections appear, and
 * refreshes each source from the network at most once per local calendar day. Network responses
 * are written back under the same preference keys. Stories and shorts are parsed and pushed to the
 * adapter right away, but only the first time their cache is filled; festival and other-category
 * data take effect the next time the view is created. The fragment also loads an interstitial ad
 * for the adapter and shows or hides a floating assistant button on scroll.
 */
package com.ixnonor.crafts.fragment.newTracking;

import home.SubSection;
import home.TrackHomeAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.Article2;

import couples.relationship.coach.advice.R;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import config.AppConfig;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.EventTracker;

import home.ShortsCategory;
import home.Story;
import home.SuperCategory;

/**
 * Fragment for the home tab; the fields below are shared by onViewCreated, the asynchronous
 * network and ad callbacks, and the adapter, which also receives this fragment itself.
 */
public class NewTrackHomeFragment extends Fragment {
    public RecyclerView recyclerView;
    /**
     * Null until onViewCreated assigns it, so every loader and parser below must run only after
     * the view has been created.
     */
    SharedPreferences prefs = null;
    /**
     * Ensures the "featureHead" section is added at most once: the articles branch adds it and
     * clears this flag, so the recent-video branch does not add a second header.
     */
    boolean featureHeadPending = true;
    /**
     * Parallel to layoutIndices: entry k names the section type at list position k, and entry k of
     * layoutIndices says which item of a repeated type it is (0 for single sections).
     */
    ArrayList<String> layoutNames;
    ArrayList<Integer> layoutIndices;
    /**
     * Stays null until onViewCreated builds it, which is why the ad callback checks it before use.
     */
    TrackHomeAdapter adapter = null;
/**
 * Taken from the host MainActivity when possible, otherwise built locally; it supplies the HTTP
 * client, request parameters and the favorites repository.
 */
AppConfig dataHelper;
    private InterstitialAd interstitialAd;
    /**
     * Becomes true only in onAdLoaded and goes back to false on a failed load; loadInterstitialAd
     * skips requesting while it is true.
     */
    public boolean adLoaded = false;
    ImageView assistantImageView;
    /**
     * Defaults to true and is reread from the is_phone resource in onViewCreated and
     * onConfigurationChanged.
     */
    boolean isPhone = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_new_tracking, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Fetches festival JSON and only stores the trimmed body under "festivalDatas"; nothing is
     * parsed here, so new data is applied by onViewCreated the next time the view is created.
     */
    public void loadFestivalData() {

        try {
            String url = "https://content.example/festival-api.php" + dataHelper.getFestivalParams(getActivity());
            Log.e("jsonfestival", "json from new track " + url);
            dataHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Decodes with the platform default charset; a null body throws here and
                        // is caught, leaving the cache unchanged.
                        String jsonstr = new String(responseBody);
                        prefs.edit().putString("festivalDatas", jsonstr.trim()).apply();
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
            // If the resource lookup throws, isPhone keeps its previous value (true on first
            // creation).
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the host is not a MainActivity or the activity is gone, the cast throws and the
            // catch builds a standalone AppConfig with null arguments, as the null branch does.
            dataHelper = ((MainActivity) getActivity()).analyticsHelper;
            if (dataHelper==null){
                dataHelper = new AppConfig(getActivity(),null,null);

            }
        }catch (Exception e){
            dataHelper = new AppConfig(getActivity(),null,null);
        }
        // The preference file is named after the package and opened in private mode; the same file
        // is opened again for the analytics event below.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // The streak count is read only for logging.
        int streakVal = prefs.getInt("VideoStreakCount", 0);
        Log.d("streakVal", "no: " + streakVal);


        // Each of three package names has its own assistant view id in the layout, and any other
        // package uses the default one; the chosen view is the one every later visibility change
        // targets.
        if (getActivity().getPackageName().equals("com.ixnonor.hairstyles")) {
            assistantImageView = view.findViewById(R.id.assistantImageViewHair);

        } else if (getActivity().getPackageName().equals("beauty.skin.care.app")) {
            assistantImageView = view.findViewById(R.id.assistantImageViewBeauty);

        } else if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
            assistantImageView = view.findViewById(R.id.assistantImageViewAnime);
        } else {
            assistantImageView = view.findViewById(R.id.assistantImageView);
        }
        try {
            // For two specific packages the button is always shown; for others it depends on the
            // "showAssistant" flag, which defaults to false.
            if (prefs.getBoolean("showAssistant", false) || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                assistantImageView.setVisibility(View.VISIBLE);
            } else {
                assistantImageView.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // For those two packages a click logs an analytics event with the language and opens
        // NewAIActivity with openAIPage set. Each step has its own try, so a logging failure still
        // opens the screen. Other packages go through onAssistantClicked, which checks
        // connectivity first.
        assistantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("language", prefs.getString("languageset", "en"));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
                            mFirebaseAnalytics.logEvent("SparkleAssistantOpened", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Intent intent = new Intent(requireActivity(), NewAIActivity.class);
                            intent.putExtra("openAIPage", true);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        onAssistantClicked(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The request is asynchronous. The adapter constructor gets whatever interstitialAd holds
        // at that moment, and onAdLoaded hands the ad to the adapter later if it exists by then.
        loadInterstitialAd();

        try {
            Bundle bundle = new Bundle();
            // Same preference file as prefs; the language defaults to "en" when none was saved.
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String language = preferences.getString("languageset", "en");
            bundle.putString("language", language);
            bundle.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent("OpenedHomeFirstTab", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            EventTracker.getInstance(getActivity()).track("Opened_first_tab");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Screen size in pixels is measured once here and handed to the adapter; it is not
        // remeasured on configuration change.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // New lists on every view creation, so sections do not pile up when the view is recreated.
        layoutNames = new ArrayList<>();
        layoutIndices = new ArrayList<>();
        // An empty cache triggers a fetch. Otherwise the day string (pattern dd-MMM-yyyy, default
        // locale) is compared with the stored seed, so at most one refresh runs per day. Because
        // the month abbreviation depends on the locale, a locale change also makes the strings
        // differ and triggers a refresh.
        if (prefs.getString("festivalDatas", "").equals("")) {
            loadFestivalData();
        } else {
            // Refresh the cached festival data once a day
            try {
                Calendar calendar = Calendar.getInstance();
                Date dateObj = calendar.getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String d = simpleDateFormat.format(dateObj);
                if (!prefs.getString("FestivalSeed", "").equals(d)) {
                    // The seed is saved before the request is made, so the refresh counts as done
                    // for today even if the request fails.
                    prefs.edit().putString("FestivalSeed", d).apply();
                    loadFestivalData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Copies the cached festival JSON into separate preference keys. This uses the cache
            // as it was when the view opened; a response fetched just above is applied on a later
            // creation.
            if (!prefs.getString("festivalDatas", "").equals("")) {
                try {

                    // A malformed cache throws here and the inner catch skips all copying, so the
                    // previously stored festival keys stay as they were.
                    JSONObject jsonObject = new JSONObject(prefs.getString("festivalDatas", ""));
                    if (jsonObject.has("festivalTopShow")) {
                        // getBoolean throws if the value is not a boolean or a "true"/"false"
                        // string. That aborts the rest of this block, so keys after the bad one
                        // are not updated.
                        prefs.edit().putBoolean("showFestivalData", jsonObject.getBoolean("festivalTopShow")).apply();
                    }
                    if (jsonObject.has("festivalTop")) {
                        // Each sub-field is copied only when present, so a field missing from the
                        // server keeps its last stored value instead of being cleared.
                        JSONObject jsonObject1 = jsonObject.getJSONObject("festivalTop");
                        if (jsonObject1.has("Animation"))
                            prefs.edit().putBoolean("festivalAnimation", jsonObject1.getBoolean("Animation")).apply();
                        if (jsonObject1.has("Gradient"))
                            prefs.edit().putString("festivalGradientTop", jsonObject1.getString("Gradient").trim()).apply();
                        if (jsonObject1.has("BackgroundImage"))
                            prefs.edit().putString("festivalBgTop", jsonObject1.getString("BackgroundImage").trim()).apply();
                        if (jsonObject1.has("MainImage"))
                            prefs.edit().putString("festivalMainTop", jsonObject1.getString("MainImage").trim()).apply();
                        // The JSON key is matched literally as written.
                        if (jsonObject1.has("PremiumBackgournd"))
                            prefs.edit().putString("festivalPremiumBg", jsonObject1.getString("PremiumBackgournd").trim()).apply();
                    }
                    if (jsonObject.has("festivalCardShow")) {
                        prefs.edit().putBoolean("festivalCardShow", jsonObject.getBoolean("festivalCardShow")).apply();
                    }
                    if (jsonObject.has("festivalCard")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("festivalCard");
                        if (jsonObject1.has("cardBackground"))
                            prefs.edit().putString("festivalCardBg", jsonObject1.getString("cardBackground").trim()).apply();
                        if (jsonObject1.has("cardMainImage"))
                            prefs.edit().putString("festivalCardIv", jsonObject1.getString("cardMainImage").trim()).apply();
                        if (jsonObject1.has("cardHeadText"))
                            prefs.edit().putString("festivalCardHeadText", jsonObject1.getString("cardHeadText").trim()).apply();
                        if (jsonObject1.has("cardSubText"))
                            prefs.edit().putString("festivalCardSubText", jsonObject1.getString("cardSubText").trim()).apply();
                        if (jsonObject1.has("type"))
                            prefs.edit().putString("festivalCardOpenType", jsonObject1.getString("type").trim()).apply();
                        // CardData is stored as the JSON text of whatever value it holds, whether
                        // an object, an array or a primitive.
                        if (jsonObject1.has("CardData"))
                            prefs.edit().putString("festivalCardData", jsonObject1.get("CardData").toString()).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The premium section always comes first. For example, with only shorts and stories cached
        // and an English UI, the list starts homePremiumLayout, shortsCategories, LearnStories,
        // then recommendedLayout.
        layoutNames.add("homePremiumLayout");
        layoutIndices.add(0);
        // The shorts section is listed only when cached shorts data exists, so on a first launch
        // it is absent from the lists until a later view creation.
        if (!prefs.getString("shortsCategoryData", "").equals("")) {
            layoutNames.add("shortsCategories");
            layoutIndices.add(0);
        }

        if (!prefs.getString("ketoHomeStories", "").equals("")) {
            layoutNames.add("LearnStories");
            layoutIndices.add(0);
        }
        try {
            // Adds one "otherCategories" entry per super category, with index i pointing into the
            // array. For example, three categories give indices 0, 1 and 2, matching the order of
            // the list parseOtherCategories returns.
            if (!prefs.getString("OtherCategories", "").equals("")) {


                JSONObject object = new JSONObject(prefs.getString("OtherCategories", ""));
                if (object.has("super_categories")) {
                    try {


                        // isNull catches a JSON null, and the second check also excludes the
                        // literal string "null"; either way no category sections are added.
                        if (!(object.isNull("super_categories")) && !(object.get("super_categories").equals("null"))) {


                            JSONArray otherCatArray = object.getJSONArray("super_categories");
                            if (otherCatArray.length() > 0) {

                                for (int i = 0; i < otherCatArray.length(); i++) {

                                    layoutNames.add("otherCategories");
                                    layoutIndices.add(i);

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Same daily refresh pattern as the festival data. The response is only stored, so new
            // categories appear on the next view creation.
            if (prefs.getString("OtherCategories", "").equals("")) {
                loadOtherCategories();
            } else {
                try {
                    Calendar calendar = Calendar.getInstance();
                    Date dateObj = calendar.getTime();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String d = simpleDateFormat.format(dateObj);
                    if (!prefs.getString("otherCatSeed", "").equals(d)) {
                        prefs.edit().putString("otherCatSeed", d).apply();

                        loadOtherCategories();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The recommended section is always present, right after any category entries.
        layoutNames.add("recommendedLayout");
        layoutIndices.add(0);
        // Courses need cached "dietListJson" and an English UI; a missing language setting counts
        // as "en".
        if (!prefs.getString("dietListJson", "").equals(""))
            if (prefs.getString("languageset", "en").equals("en")) {
                layoutNames.add("coursesLayout");
                layoutIndices.add(0);
            }
        // The current-course section needs a saved plan name and an English UI, and is never shown
        // for one specific package.
        if (!prefs.getString("currentPlanName", "").equals(""))
            if (prefs.getString("languageset", "en").equals("en")
                    && !getActivity().getPackageName().equals("learn.all.anime.drawing")) {
                layoutNames.add("currentCourseLayout");
                layoutIndices.add(0);
            }

        // Articles are shown only for six language codes, each preceded by the shared featureHead
        // header.
        if (!prefs.getString("jsonval", "").equals("")) {
            if (prefs.getString("languageset", "en").equals("ar")
                    || prefs.getString("languageset", "en").equals("en")
                    || prefs.getString("languageset", "en").equals("ru")
                    || prefs.getString("languageset", "en").equals("fr")
                    || prefs.getString("languageset", "en").equals("es")
                    || prefs.getString("languageset", "en").equals("pl")) {
                layoutNames.add("featureHead");
                layoutIndices.add(0);
                layoutNames.add("articlesLayout");
                layoutIndices.add(0);
                featureHeadPending = false;
            }
        }
        // The recent-video section reuses the header if articles already added it. For example,
        // "de" with a recent video gives featureHead then recentVideoLayout, while "en" with
        // articles cached too gives featureHead, articlesLayout, recentVideoLayout.
        if (!prefs.getString("recentVideo", "").equals("")) {
            if (featureHeadPending) {
                layoutNames.add("featureHead");
                layoutIndices.add(0);
            }
            layoutNames.add("recentVideoLayout");
            layoutIndices.add(0);
        }
        try {
            // A null or empty favorites list, or an exception from the repository, leaves the
            // favorites section out.
            ArrayList<Article2> favorites = dataHelper.favoritesRepository.getFavorites();
            if (favorites != null && favorites.size() > 0) {
                layoutNames.add("favVideoLayout");
                layoutIndices.add(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The settings section is always appended last.
        layoutNames.add("SettingsLayout");
        layoutIndices.add(0);

        try {
            recyclerView = view.findViewById(R.id.trackingRecyclerView);
            // Keeps up to 20 off-screen item views without rebinding them.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The adapter keeps the same list objects that setStories and setShortsCategories
            // later receive. parseOtherCategories may return null here when there are no cached
            // categories.
            adapter = new TrackHomeAdapter(getActivity(), getActivity(), dataHelper, layoutNames, layoutIndices, parseOtherCategories(), width, height, interstitialAd, NewTrackHomeFragment.this,isPhone);
            recyclerView.setAdapter(adapter);
            // Toggles the assistant button when a fling ends, using a slide-out animation.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Reacts only to the settling state that follows a fling, not to drags or to
                    // going idle.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        {
                            // canScrollVertically(1) is true while more content lies below. If the
                            // button is visible it slides out and is hidden; if it is hidden it
                            // reappears when allowed, so consecutive flings alternate.
                            if (recyclerView.canScrollVertically(1)) {
                                if (assistantImageView.getVisibility() == View.VISIBLE) {
                                    try {
                                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                        assistantImageView.startAnimation(anim);
                                        // Hiding after 180 ms lets the slide-out animation play
                                        // before the view is removed; the no-argument Handler
                                        // posts to the current (main) thread's looper.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    assistantImageView.setVisibility(View.GONE);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }, 180);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        if ((prefs.getBoolean("showAssistant", false) || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app"))) {
                                            assistantImageView.setVisibility(View.VISIBLE);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else {
                                // Once the list cannot scroll further down, the button is hidden
                                // at once, without animation.
                                if (assistantImageView.getVisibility() == View.VISIBLE) {
                                    try {
                                        assistantImageView.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // This URL is only logged; loadStories builds its own copy.
            String url = "https://content.example/story-console/get-stories-api.php?page=home&type=home" + dataHelper.getCommonParams(getActivity());
            Log.d("thepremiumval", "success here: " + url);
            // Cached stories go to the adapter straight away so they show without waiting. The
            // refresh that follows only replaces the cache, because loadStories parses only when
            // the cache was empty.
            if (!prefs.getString("ketoHomeStories", "").equals("")) {
                parseStories(prefs.getString("ketoHomeStories", ""));
            }
            if (prefs.getString("ketoHomeStories", "").equals("")) {
                loadStories();
            } else {
                Calendar calendar = Calendar.getInstance();
                Date dateObj = calendar.getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String d = simpleDateFormat.format(dateObj);
                if (!prefs.getString("StoriesSeed", "").equals(d)) {
                    prefs.edit().putString("StoriesSeed", d).apply();

                    loadStories();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {


            // Same order as for stories: show the cached shorts first, then fetch if the cache is
            // empty or the day seed has changed.
            if (!prefs.getString("shortsCategoryData", "").equals("")) {
                parseShortsCategories(prefs.getString("shortsCategoryData", ""));
            }
            if (prefs.getString("shortsCategoryData", "").equals("")) {
                loadShortsCategories();
            } else {
                try {
                    Calendar calendar = Calendar.getInstance();
                    Date dateObj = calendar.getTime();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String d = simpleDateFormat.format(dateObj);
                    if (!prefs.getString("shortsCatSeed", "").equals(d)) {
                        prefs.edit().putString("shortsCatSeed", d).apply();

                        loadShortsCategories();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stores the raw body untrimmed under "OtherCategories"; onViewCreated and
     * parseOtherCategories read it on the next view creation.
     */
    public void loadOtherCategories() {


        try {
            String url = "https://content.example/sub-section-console/get-sub-sections-api.php?appname=com.ixnonor.crafts" + dataHelper.getCommonParams(getActivity());
            Log.e("fawehru", "json from server " + url);
            dataHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {


                    try {
                        String jsonstr = new String(responseBody);
                        prefs.edit().putString("OtherCategories", jsonstr).apply();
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

    /**
     * Uses the client's overload without a context.
     */
    public void loadStories() {
        try {
            String url = "https://content.example/story-console/get-stories-api.php?page=home&type=home" + dataHelper.getCommonParams(getActivity());
            Log.d("thepremiumval", "success here: " + url);
            dataHelper.getHttpClient().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                        String jsonstr = new String(responseBody);

                        // Checked before the write below: on the first fetch the stories are
                        // pushed to the adapter now, while a refresh of an existing cache is shown
                        // only on the next view creation.
                        if (prefs.getString("ketoHomeStories", "").equals("")) {
                            parseStories(jsonstr);
                        }
                        prefs.edit().putString("ketoHomeStories", jsonstr).apply();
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

    public void loadShortsCategories() {
        try {
            String url = getString(R.string.homeurl);
            url = url + "_shorts";
            // The request ends with appname set to the package name plus "_shorts"; for example,
            // package a.b sends appname=a.b_shorts.
            url = url + dataHelper.getFestivalParams(getActivity()) + "&appname=" + getActivity().getPackageName() + "_shorts";
            Log.e("fawehru", "json from server " + url);
            dataHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {


                    try {
                        String jsonstr = new String(responseBody);
                        // Same first-fetch-only rule as in loadStories; the check must come before
                        // the cache is written.
                        if (prefs.getString("shortsCategoryData", "").equals("")) {
                            parseShortsCategories(jsonstr);
                        }
                        prefs.edit().putString("shortsCategoryData", jsonstr).apply();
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

    /**
     * Returns true only when an active network exists and reports connected. An exception returns
     * true, so the caller goes ahead and launches the screen instead of showing the offline
     * dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The guard only prevents a new request once an ad is held; requests started before the first
     * load completes are not blocked.
     */
    public void loadInterstitialAd() {
        try {
            if (!adLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                String adId = getResources().getString(R.string.interstitial_ad_id);
                InterstitialAd.load(
                        getActivity()
                        , adId
                        , adRequest
                        , new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                // The ad is kept for later use and forwarded to the adapter if it
                                // already exists.
                                interstitialAd = ad;
                                if (adapter != null) {
                                    adapter.setInterstitialAd(ad);
                                }
                                adLoaded = true;
                                Log.i("learnads", "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("learnads", loadAdError.toString());
                                // Clearing both fields lets a later call to this method try again.
                                interstitialAd = null;
                                adLoaded = false;
                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog. Retry rechecks connectivity and either opens the onboarding
     * screen or builds and shows a fresh copy of this dialog. Returns null if building throws, and
     * the caller's show() then throws inside its own try.
     */
    private AlertDialog showNoConnectionDialog(Context context) {

        AlertDialog alertDialog = null;

        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)

                    .setTitle(getString(R.string.no_connection))

                    .setMessage(getString(R.string.no_internet))

                    .setPositiveButton(getString(R.string.retry), (dialog, whichButton) -> {
                        try {

                            if (isNetworkAvailable(context)) {
                                try {
                                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                    // The extra tells the onboarding screen where it was opened
                                    // from; onAssistantClicked sends the same value.
                                    intent.putExtra("fromCardView", "fromRemyAssistant");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showNoConnectionDialog(context).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, whichButton) -> {
                        try {


                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    })

                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Opens the onboarding screen when online, otherwise shows the no-connection dialog whose
     * retry button repeats this same check.
     */
    public void onAssistantClicked(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showNoConnectionDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the cache is empty (an empty string does not parse), when
     * "super_categories" is missing, null or empty, or when any parse step throws. Otherwise it
     * returns one SuperCategory per array element, in array order, matching the indices
     * onViewCreated assigned.
     */
    public ArrayList<SuperCategory> parseOtherCategories() {
        try {
            ArrayList<SuperCategory> categories = new ArrayList<>();
            JSONObject object = new JSONObject(prefs.getString("OtherCategories", ""));
            if (object.has("super_categories")) {

                JSONArray otherCatArray = object.getJSONArray("super_categories");
                if (otherCatArray.length()>0) {

                    for (int i = 0; i < otherCatArray.length(); i++) {


                        // A category without "sub_sections" still gets an empty list, never null.
                        ArrayList<SubSection> sub_sections = new ArrayList<>();
                        // Missing fields default to empty strings, here and for every sub-section
                        // field.
                        String name = "";
                        if (otherCatArray.getJSONObject(i).has("name")) {
                            name = otherCatArray.getJSONObject(i).getString("name");
                        }
                        String image = "";
                        if (otherCatArray.getJSONObject(i).has("image")) {
                            image = otherCatArray.getJSONObject(i).getString("image");
                        }
                        if (otherCatArray.getJSONObject(i).has("sub_sections")) {


                            JSONArray subSectionsArray = otherCatArray.getJSONObject(i).getJSONArray("sub_sections");
                            for (int j = 0; j < subSectionsArray.length(); j++) {

                                String subname = "";
                                if (subSectionsArray.getJSONObject(j).has("name")) {
                                    subname = subSectionsArray.getJSONObject(j).getString("name");
                                }
                                String subImage = "";
                                if (subSectionsArray.getJSONObject(j).has("image")) {
                                    subImage = subSectionsArray.getJSONObject(j).getString("image");
                                }
                                String desc = "";
                                if (subSectionsArray.getJSONObject(j).has("short_description")) {
                                    desc = subSectionsArray.getJSONObject(j).getString("short_description");
                                }
                                String package_name = "";
                                if (subSectionsArray.getJSONObject(j).has("package_name")) {
                                    package_name = subSectionsArray.getJSONObject(j).getString("package_name");
                                }
                                SubSection subSection = new SubSection(subname, subImage, desc, package_name);
                                // Inserting at j, and at i below, is the same as appending, since
                                // the loop indices count up from 0 without gaps.
                                sub_sections.add(j, subSection);
                            }
                        }

                        SuperCategory superCategory = new SuperCategory(name, image, sub_sections);
                        categories.add(i, superCategory);

                    }
                    return categories;
                }

            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects the stories under "home" then "stories"; a missing level leaves the adapter
     * untouched. Each story field defaults to an empty string. Any exception, including a null
     * adapter, is swallowed silently.
     */
    public void parseStories(String jsonstr) {
        try {
            if (!jsonstr.equals("")) {
                JSONObject rootObject = new JSONObject(jsonstr);
                if (rootObject.has("home")) {
                    JSONObject homeObject = rootObject.getJSONObject("home");
                    if (homeObject.has("stories")) {
                        JSONArray storiesArray = homeObject.getJSONArray("stories");
                        ArrayList<Story> stories = new ArrayList<Story>();
                        for (int i = 0; i < storiesArray.length(); i++) {
                            String id = "";
                            if (storiesArray.getJSONObject(i).has("id")) {
                                id = storiesArray.getJSONObject(i).getString("id");
                            }
                            String name = "";
                            if (storiesArray.getJSONObject(i).has("name")) {
                                name = storiesArray.getJSONObject(i).getString("name");
                            }
                            String iconUrl = "";
                            if (storiesArray.getJSONObject(i).has("iconUrl")) {
                                iconUrl = storiesArray.getJSONObject(i).getString("iconUrl");
                            }
                            String cornerImageUrl = "";
                            if (storiesArray.getJSONObject(i).has("cornerImageUrl")) {
                                cornerImageUrl = storiesArray.getJSONObject(i).getString("cornerImageUrl");
                            }
                            String borderColor = "";
                            if (storiesArray.getJSONObject(i).has("borderColor")) {
                                borderColor = storiesArray.getJSONObject(i).getString("borderColor");
                            }
                            Story story = new Story(id, name, iconUrl, cornerImageUrl, borderColor);
                            stories.add(i, story);
                        }
                        // Passes the same layout lists the adapter was built with, so it can
                        // adjust the sections it shows.
                        adapter.setStories(stories, layoutNames, layoutIndices);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Expects a top-level JSON array; an object, an empty string or an empty array leaves the
     * adapter untouched.
     */
    public void parseShortsCategories(String jsonstr) {
        try {
            if (!jsonstr.equals("")) {

                JSONArray shortsArray = new JSONArray(jsonstr);
                if (shortsArray.length() > 0) {
                    ArrayList<ShortsCategory> categories = new ArrayList<>();

                    for (int i = 0; i < shortsArray.length(); i++) {
                        JSONObject categoryObject = shortsArray.getJSONObject(i);


                        String name = "";
                        if (categoryObject.has("category")) {
                            name = categoryObject.getString("category");
                        }
                        String imgUrl = "";
                        if (categoryObject.has("imgurl")) {
                            imgUrl = categoryObject.getString("imgurl");
                        }
                        int docked = 0;
                        if (categoryObject.has("docked")) {
                            // docked defaults to 0. getInt also accepts numeric strings and throws
                            // on other values, which abandons the whole parse.
                            docked = categoryObject.getInt("docked");
                        }
                        String difficulty = "";
                        if (categoryObject.has("difficulty")) {
                            difficulty = categoryObject.getString("difficulty");
                        }

                        ShortsCategory shortsCategory = new ShortsCategory(name, imgUrl, docked, difficulty);
                        categories.add(i, shortsCategory);
                    }
                    // Like parseStories, this hands the adapter the shared layout lists along with
                    // the parsed categories.
                    adapter.setShortsCategories(categories, layoutNames, layoutIndices);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Only the field changes; the adapter got its own copy of the boolean in its
            // constructor and keeps the earlier value.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
