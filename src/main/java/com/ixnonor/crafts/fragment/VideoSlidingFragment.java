/*
 * Shows a category's videos as a scrolling list or grid, loading them from a server or from the
 * saved favourites. On first view creation the fragment reads its arguments, builds a request URL,
 * and either loads favourites at once or checks the network and sends an async GET, with a retry
 * dialog when offline. The response is parsed into Article2 items, which showVideos wraps in a
 * VideoGridAdapter. For English phone builds a second request then fetches related text articles
 * and passes them to that same adapter. The fields loaded, category and progressView are shared
 * across the lifecycle callbacks so that spinner state and favourites refresh stay in step.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.Article2;
import com.ixnonor.crafts.others.VideoGridAdapter;

import couples.relationship.coach.advice.R;

import cz.msebera.android.httpclient.Header;

import config.AppConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSlidingFragment extends Fragment {

    boolean extraFlag = false;
    Article2 article = null;
    View rootView;
    AppConfig appConfig;
    boolean tagged = false;
    boolean loaded = false;
    /**
     * adCount and adPositions control where ad placeholders are merged into the list. Both are
     * reset in onCreateView and showVideos before the list is built.
     */
    int adCount = 3, screenHeight, screenWidth, memoryClass;
    ArrayList<Integer> adPositions = new ArrayList<>();
    VideoGridAdapter adapter = null;
    /**
     * Thresholds for formatCount, keyed by the value at which each suffix starts. A TreeMap lets
     * floorEntry pick the largest threshold that does not exceed the value.
     */
    private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<>();
    int selectedIndex = -1;
    LinearLayout slidingLayout;
    boolean useLinearLayout = false, optionFlag = false, stateFlag = false, networkAvailable;
    public static int loadCount = 0;

    static {
        // Keys rise in powers of 1000, so any value of 1000 or more has a floor entry, up to the E
        // suffix for the long range.
        SUFFIXES.put(1_000L, "k");
        SUFFIXES.put(1_000_000L, "M");
        SUFFIXES.put(1_000_000_000L, "G");
        SUFFIXES.put(1_000_000_000_000L, "T");
        SUFFIXES.put(1_000_000_000_000_000L, "P");
        SUFFIXES.put(1_000_000_000_000_000_000L, "E");
    }
   private View progressView;
   RecyclerView recyclerView;
   String category = "", searchQuery = "";
    ArrayList<be.ArticleItem> articles = null;
    /**
     * Shortens a count to at most three significant digits plus a suffix, keeping one decimal only
     * for values below 10 of a unit. Examples: 999 gives "999", 1234 gives "1.2k", 15000 gives
     * "15k", 999999 gives "999k", and -2500 gives "-2.5k". The digits are cut off, not rounded.
     */
    public static String formatCount(long value) {
        // Negating Long.MIN_VALUE overflows back to itself, so it is shifted up by one before the
        // sign is handled.
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value);

        Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the unit keeps one extra digit. For 1234 the unit is 1000, so the
        // value is divided by 100 and truncated becomes 12, which stands for 1.2.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // The decimal is kept only when the number is below 10 units and its tenth digit is not
        // zero. For 12 this gives 1.2, but 10 gives "1k" and 150 gives "15k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Builds a modal, non-cancelable dialog for offline loads. Retry checks the network again and
     * then either loads the category or opens a fresh copy of this dialog. Cancel finishes the
     * host activity. Returns null if building the dialog throws.
     */
    private AlertDialog createRetryDialog(Context context, final String url){

        AlertDialog connectionDialog = null;

        try {

            //Connection dialog.
            connectionDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The retry URL is built the same way as in fetchVideos. Keep the
                                // two in step if the query format changes.
                                if (isNetworkAvailable(context))
                                    loadVideos(url + URLEncoder.encode(category, "UTF-8") + "&versionCode=" + AppConfig.versionCode + appConfig.getQueryParams(getActivity())
                                            );
                                else
                                    createRetryDialog(context, url).show();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // Assumes the context is an Activity. Otherwise the cast fails, and the
                        // exception is only logged.
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity)context).finish();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        }catch(Exception e){
            e.printStackTrace();
        }

        return connectionDialog;
    }



    /**
     * The first creation sets up everything and starts loading. Later calls return the cached
     * view, so returning to this fragment neither rebuilds nor refetches.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try{setHasOptionsMenu(true);}catch(Exception e){e.printStackTrace();}
        // rootView outlives onDestroyView. Because of this, the adapter, layout and fetched data
        // survive when the view is detached and reattached.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.video_fragemnt_adapter, container, false);

            try{
                slidingLayout = (LinearLayout)rootView.findViewById(R.id.slidingLinear);
            }catch(Exception e){
                e.printStackTrace();
            }


            // Reuses the host activity's AppConfig when the host is SecondMainActivity and has
            // one. Otherwise it creates a local instance, so appConfig is non-null before any
            // load.
            try{
                appConfig = ((SecondMainActivity)getActivity()).appConfig;
                if(appConfig == null)
                    appConfig = new AppConfig(getActivity(), null, null);
            }catch(Exception e){
                appConfig = new AppConfig(getActivity(), null, null);
            }

            try{
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
                // An empty listener still makes the overlay clickable, so while it is visible it
                // takes taps meant for the list beneath.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                // This horizontal manager is only a placeholder. showVideos always replaces it
                // once data arrives.
                RecyclerView.LayoutManager mLayoutManager =
                        new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(mLayoutManager);

                try{
                    useLinearLayout = false;
                }catch(Exception e){
                    e.printStackTrace();
                }

                // The "sliding" argument must be the exact string "true" to pick a vertical list.
                // Any other value, or a missing one, keeps the two-column grid.
                String slideOrGrid = getArguments().getString("sliding");
                if(slideOrGrid !=null && slideOrGrid.equals("true"))
                    useLinearLayout = true;

            }catch(Exception e){
                e.printStackTrace();
            }

            try{
                tagged = getArguments().getBoolean("tag", false);
            }catch(Exception e){
                e.printStackTrace();
            }

            // The base URL comes from a string resource. "?tag=" or "?lurl=" is then appended
            // depending on the "tag" argument, and fetchVideos adds the encoded category after it.
            try {
                category = getArguments().getString("name");
                String home = getString(R.string.homeurl);
                if(tagged)
                    home = home + "?tag=";
                else
                    home = home + "?lurl=";
                // Favourites are read locally and shown in this same call, before the network,
                // screen and memory fields below are filled in. Any other category loads
                // asynchronously.
                if(category.equals("favourites"))
                    loadFavourites();
                else
                    fetchVideos(getActivity(), home); // fetchVideos adds the category and versionCode
            }catch(Exception e){
                e.printStackTrace();
            }
            try {
                // The ad fields are reset here, so adPositions is empty whenever showVideos runs
                // after this point.
                networkAvailable = AppConfig.checkNetwork(getActivity(), true);
                adCount = 0;
                adPositions = new ArrayList<>();
            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                screenHeight = metrics.heightPixels;
                screenWidth = metrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                memoryClass = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            }catch(Exception e){
                e.printStackTrace();
            }
            try {
                // The spinner is shown after the load has started. On the favourites path
                // showVideos has already run, so the spinner is hidden again in onResume because
                // loaded is then true.
                progressView.setVisibility(View.VISIBLE);
                try{
                    AppConfig.logEvent("Sliding page","effects added", AppConfig.trackingId,false);
                }catch(Exception e){e.printStackTrace();}
            }catch(Exception e){e.printStackTrace();}

            try {
                AppConfig.logEvent("Sliding page","created", AppConfig.trackingId,true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return rootView;
    }





    /**
     * Hides the spinner so that a reused rootView does not show a stale spinner when it is
     * attached again.
     */
    @Override
    public void onDestroyView() {
        try {
            progressView.setVisibility(View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroyView();
    }

   /**
    * Runs on every return to the fragment, after onCreateView on the first pass.
    */
   @Override
    public void onResume() {
       try{
           // Favourites may have changed while the fragment was hidden, so the adapter is detached
           // and the list rebuilt from the store each time.
           if(category.equals("favourites")) {
               try{recyclerView.setAdapter(null);}catch(Exception e){e.printStackTrace();}
               loadFavourites();
           }
       }catch(Exception e){
           e.printStackTrace();
       }
           try {
               // The spinner is hidden only after showVideos has finished at least once. A network
               // load still in flight keeps it visible.
               if (loaded)
                   progressView.setVisibility(View.GONE);


           }catch(Exception e){
               e.printStackTrace();
           }

           super.onResume();
    }

    /**
     * Loads the heavy Roboto face from assets, or returns null if the asset cannot be read. The
     * adapter receives whatever this returns.
     */
    public Typeface getBlackTypeface(Context context) {
        Typeface black = null;
        try {
            black = Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return black;
    }

    /**
     * Passes the store's favourites to showVideos. A null or failing store ends in showVideos' "No
     * favourites found" dialog.
     */
    void loadFavourites(){
        try {
            showVideos(appConfig.favouritesStore.getFavourites(),"favs");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an async GET to url with the shared client. On success it parses the body into
     * Article2 items and shows them, then may start the article request. The callbacks run after
     * the fragment may have changed state, so they rely on fields such as appConfig and category
     * being set.
     */
    void loadVideos(String url){
        try {
            Log.e("json","json data from server "+url );
            appConfig.getClient().get(getContext(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // The body must be a JSON array of video objects. A parse failure skips
                        // showVideos but still lets the article request below run.
                        String responseBody = new String(response);
                        JSONArray jsonArray = new JSONArray(responseBody);
                        ArrayList<Article2> articles = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Article2 article = new Article2();
                            try {
                                article.setChannelName(jsonArray.getJSONObject(i).getString("channelname"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try {
                                // The same "high thumbnail" field fills both the small and the
                                // large thumbnail.
                                article.setThumbnail(jsonArray.getJSONObject(i).getString("high thumbnail"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try {
                                article.setLargeThumbnail(jsonArray.getJSONObject(i).getString("high thumbnail"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try {
                                article.setColor1("#24C6DC");
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try {
                                article.setColor2("#514A9D");
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try {
                                article.setTitle(jsonArray.getJSONObject(i).getString("title"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try {
                                article.setId(jsonArray.getJSONObject(i).getString("id"));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            // Tags and view counts are optional, and their failures are ignored
                            // without logging. An item without them still gets added.
                            try{
                                article.setTags(jsonArray.getJSONObject(i).getJSONArray("tags"));
                            }catch(Exception e){}
                            try{
                                // The view count arrives as a numeric string. For example, "1534"
                                // becomes "1.5k" through formatCount and is then upper-cased to
                                // "1.5K".
                                article.setViews(formatCount(Long.parseLong(jsonArray.getJSONObject(i).getString("viewcount"))).toUpperCase());
                            }catch(Exception e){}
                            articles.add(article);
                        }
                        // The method string is passed through but does not change showVideos'
                        // behaviour.
                        showVideos(articles,"category");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The article request runs only when the language is "en" and the is_phone
                    // resource is true.
                    if(appConfig.language.equals("en")){
                        try{
                            if(getResources().getBoolean(R.bool.is_phone)) {
                                // Each successful load starts a new article list, so results from
                                // an earlier load are not carried over.
                                articles = new ArrayList<>();
                                AsyncHttpClient client = new AsyncHttpClient();
                                String articleUrl;
                                try {

                                    String query = URLEncoder.encode(category, "UTF-8");
                                    // For one particular package name the query gets " Keto"
                                    // appended to the category. Every other package searches the
                                    // category alone.
                                    if(getActivity().getPackageName().equals("com.ixnonor.ketorecipes")){
                                        query = URLEncoder.encode(category + " Keto", "UTF-8");
                                    }
                                    articleUrl =  "https://api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q=" + query;
                                }catch(Exception e){
                                    try{
                                        articleUrl =  "https://api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q=" + URLEncoder.encode(category, "UTF-8");
                                    }catch(Exception e2){
                                        e2.printStackTrace();
                                        return;
                                    }
                                    e.printStackTrace();
                                }
                                // A new AsyncHttpClient is used here rather than the shared one
                                // from appConfig, and the query params from appConfig are appended
                                // to the URL.
                                client.get(articleUrl+appConfig.getQueryParams(getActivity()), new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                        try{
                                            String responseBody = new String(response);
                                            JSONArray jsonArray = new JSONArray(responseBody);

                                            for(int i = 0; i < jsonArray.length(); i++){
                                                JSONObject json = jsonArray.getJSONObject(i);
                                                String title, url, pic, sentences;
                                                // Missing keys become empty strings, so every array
                                                // element yields an ArticleItem even if it is
                                                // sparse.
                                                if(json.has("heading"))
                                                    title = json.getString("heading");
                                                else
                                                    title = "";

                                                if(json.has("url"))
                                                    url = json.getString("url");
                                                else
                                                    url = "";

                                                if(json.has("img"))
                                                    pic = json.getString("img");
                                                else
                                                    pic = "";
                                                if(json.has("sentences"))
                                                    sentences=json.getString("sentences");
                                                else
                                                    sentences="";
                                                articles.add(new be.ArticleItem(title, url, pic,sentences));
                                            }
                                            // Depends on showVideos having set adapter earlier in
                                            // the same success callback. If it did not, the call
                                            // throws and the articles are dropped.
                                            adapter.setArticles(articles);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                                    }
                                });
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }



                }

                // A failed request hides the spinner.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    progressView.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports whether the active network is connected, and returns false when there is no active
     * network.
     */
    public boolean isNetworkAvailable(Context context){

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            if(isConnected)
                return true;
            else
                return false;
        }catch(Exception e){
            e.printStackTrace();
        }

        // If the check itself throws, the network is assumed to be available, so loading is
        // attempted rather than blocked by the retry dialog.
        return true;
    }

    /**
     * Loads the category at once when online, and otherwise shows the retry dialog, which holds
     * the same base url for later attempts.
     */
    public void fetchVideos(Context context, final String url){

        try {

            // URLEncoder uses form encoding. For example, category "home decor" becomes
            // "home+decor" in the URL, followed by "&versionCode=" and the config's query params.
            if (isNetworkAvailable(context))
                loadVideos(url + URLEncoder.encode(category, "UTF-8") + "&versionCode=" + AppConfig.versionCode + appConfig.getQueryParams(getActivity()));
            else
                createRetryDialog(context, url).show();



        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Loads the regular Roboto face from assets, or returns null if the asset cannot be read.
     */
    public Typeface getRegularTypeface(Context context){
        Typeface regular = null;
        try {
            regular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }catch(Exception e){
            e.printStackTrace();
        }
        return regular;
    }



    /**
     * Chooses a layout, merges the items with any ad placeholders, and attaches a new adapter. If
     * anything throws, including a null recipes list, it shows a "none found" dialog instead.
     * Either way loaded is set at the end.
     */
    void showVideos(final ArrayList<Article2> recipes, String method){
        try {


            RecyclerView.LayoutManager mLayoutManager;
            // Tablets (deviceType "t") always get a two-column grid. Other devices get a vertical
            // list when "sliding" was set, and a two-column grid otherwise.
            if(AppConfig.deviceType !=null && AppConfig.deviceType.equals("t")){
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
            }
            else{
                if(useLinearLayout){
                    mLayoutManager =
                            new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                }else {
                    mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                }
            }
            recyclerView.setLayoutManager(mLayoutManager);
        ArrayList<Article2> articlesList = new ArrayList<>();
        try{
            // adCount is forced to zero, so the loop runs recipes.size() times.
            adCount = 0;
        }catch(Exception e){
            e.printStackTrace();
        }
        int j = 0;
        // i counts output positions while j counts consumed recipes. Each position is either a
        // placeholder, when its index is in adPositions, or the next recipe in order.
        for(int i = 0; i < recipes.size()+adCount; i++){


                Article2 item = new Article2();
                // Placeholders are fresh Article2 objects whose title and id are "ad", which lets
                // the adapter tell them apart from real videos.
                if(adPositions.contains(i)){
                    // placeholder entry for an ad slot
                    try {
                        item.setTitle("ad");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try {
                        item.setColor1("#606c88");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try {
                        item.setColor2("#3f4c6b");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try {
                        item.setChannelName("facebook");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try {
                        item.setId("ad");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    // Real items are added as the same objects, not copies, so the adapter sees
                    // the caller's Article2 instances.
                    item = recipes.get(j);
                    j++;
                }
            try {
                articlesList.add(item);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    // Passes a quarter of the screen height as the item height, along with the spinner so that the
    // adapter can control it.
    adapter = new VideoGridAdapter(articlesList, adPositions, getRegularTypeface(getContext()), getBlackTypeface(getContext()), networkAvailable, memoryClass, getResources(), getActivity().getPackageName(), getActivity(), null, progressView, useLinearLayout, recyclerView, screenWidth, screenHeight/4, category, tagged);

            recyclerView.setAdapter(adapter);
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();

            // The message depends on whether the category contains "fav". Both OK and cancel then
            // trigger the activity's back handling to leave the empty screen.
            try{
                String message;
                if(category.contains("fav"))
                    message = "No favourites found";
                else
                    message = "No videos found";
                // Clearing category stops a later onResume from reloading favourites into a screen
                // that is being left.
                category = "";
                new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setTitle(message)
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    getActivity().onBackPressed();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                try{
                                    getActivity().onBackPressed();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                .create().show();
            }catch(Exception e1){
                e1.printStackTrace();
            }
        }
        // Set even after a failure, so onResume will hide the spinner from then on.
        loaded = true;
    }



    /**
     * Hides three of the host's menu items while this fragment is shown. It is only called because
     * onCreateView enabled setHasOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try{
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.favs).setVisible(false);
        }catch(Exception e){e.printStackTrace();}
        super.onCreateOptionsMenu(menu, inflater);
    }
}
