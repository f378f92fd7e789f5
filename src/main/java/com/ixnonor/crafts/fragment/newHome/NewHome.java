/*
 * Shows the home screen: a fragment whose layout holds a WebView that loads a bundled HTML page, a
 * floating search button, and an assistant image whose view id and click target depend on the
 * running package name. onViewCreated colours the status bar, wires the two buttons and then calls
 * loadHomePage. loadHomePage checks connectivity and either runs setupWebView or shows a retry
 * dialog that repeats the check. setupWebView builds the page URL from query suffixes, picks the
 * WebView cache mode, loads the page and fetches a remote list so one random category can be
 * stored in shared preferences. The prefs field, read by the click and scroll handlers, is set
 * only in onViewCreated, and urlProvider, which fetchRandomCategory needs, is set only inside
 * setupWebView.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import config.AppConfig;

import couples.relationship.coach.advice.R;

import cz.msebera.android.httpclient.Header;

import java.util.Random;

import org.json.JSONArray;

import webclient.HomeWebViewClient;

public class NewHome extends Fragment {
    WebView webView;
    /**
     * Rebuilt from this asset path each time setupWebView runs, so this initial value only matters
     * before the first run.
     */
    String homeUrl = "file:///android_asset/onboarding/newhome.html";
    /**
     * Supplies the URL query parameters and the HTTP client; it stays null until setupWebView
     * assigns it, so fetchRandomCategory depends on that having run first.
     */
    AppConfig urlProvider;
    HomeWebViewClient webClient;
    public FloatingActionButton voiceFab;
    /**
     * Opened in onViewCreated under the package name in private mode; the click and scroll
     * handlers read it, so they depend on the view having been created.
     */
    SharedPreferences prefs = null;
     ImageView assistantImage;

    /**
     * Only inflates the layout; all wiring waits for onViewCreated, when the child views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Needs an attached activity; the window must draw the system bar backgrounds for the blue
        // status bar colour to take effect.
        Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLUE);


        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        // Each of three package names maps to its own assistant view id, and any other package
        // uses the generic R.id.assistantImageView, so only the chosen view is shown, hidden or
        // animated later.
        assistantImage = (ImageView) view.findViewById((getActivity().getPackageName().equals("com.ixnonor.hairstyles")) ? R.id.assistantImageViewHair : (getActivity().getPackageName().equals("beauty.skin.care.app")) ? R.id.assistantImageViewBeauty : (getActivity().getPackageName().equals("learn.all.anime.drawing")) ? R.id.assistantImageViewAnime : R.id.assistantImageView);

        try {
            // The assistant shows when the showAssistant preference is set, and always for the two
            // packages named here whatever that preference holds; the scroll handler repeats this
            // test when it restores the image.
            if (prefs.getBoolean("showAssistant", false) || (getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app"))) {
                assistantImage.setVisibility(View.VISIBLE);
            } else {

                    assistantImage.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Three branches by package name: the anime package opens the generator screen, the two
        // packages from the visibility test open the AI screen with openAIPage set, and any other
        // package goes through openAssistant, which checks the network first. The first two
        // branches log an analytics event with the stored language, defaulting to en, in a
        // separate try, so a logging failure does not stop the launch.
        assistantImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity().getPackageName().equals("learn.all.anime.drawing")){
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(NewHome.this.requireActivity()).logEvent("AnimeGeneratorAssistantOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Intent intent = new Intent(NewHome.this.getActivity(), AnimeGeneratorActivity.class);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(NewHome.this.requireActivity()).logEvent("SparkleAssistantOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(NewHome.this.requireActivity(), NewAIActivity.class);
                        intent.putExtra("openAIPage", true);
                        NewHome.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    try {
                        openAssistant(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The whole fab setup sits in one try, so a missing view or a throwing call skips the
        // listener without affecting the page load below.
        try{
            // here we are initialing
            // our voice fab button.
            voiceFab = view.findViewById(R.id.main_fab_voice);

            // kids apps start with the button hidden
            if (getActivity().getPackageName().contains("kids")) {
                voiceFab.hide();
            } else {
                voiceFab.show();
            }


            // calling on click listener for the search button.
            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the click with the language and package id; a failure here is printed
                    // and does not stop the search screen from opening.
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        params.putString("app_id",getContext().getPackageName());
                        FirebaseAnalytics.getInstance(getContext()).logEvent("searchButtonClickHome", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try{
                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                        intent.putExtra("searchFragment", true);
                        getActivity().startActivity(intent);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }



        // Runs last, so the fab and assistant already exist when the scroll listener that
        // setupWebView installs starts using them.
        loadHomePage(getContext(), view);
    }

    /**
     * Delegates to the instance builder so that a dialog can be rebuilt from inside its own click
     * listener. The result is null when building fails, and the try blocks around the callers'
     * show() absorb the resulting exception.
     */
    static AlertDialog retryDialogOf(NewHome home, final Context context, final View view) {
        return home.buildRetryDialog(context, view);
    }

    /**
     * Builds a non-cancelable no-connection dialog for the home page. Retry rechecks the network
     * and either runs setupWebView on the same view or shows a freshly built copy of this dialog,
     * so the user loops until online or cancels. Cancel dismisses the dialog and, when the host is
     * MainActivity, navigates to newTrackHomeFragment and selects the same item in the bottom
     * navigation so the two stay in step.
     */
    private AlertDialog buildRetryDialog(final Context context, final View view) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    setupWebView(view);
                                } else {
                                    retryDialogOf(NewHome.this, context, view).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }


    /**
     * Reads the active network from ConnectivityManager, and a null NetworkInfo (no active
     * network) gives false. If the query itself throws, the method returns true, so callers then
     * go ahead as if online.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens the onboarding screen tagged with the fromCardView extra, or shows the no-connection
     * dialog when offline; the assistant click uses it only for packages other than the three
     * handled inline.
     */
    public void openAssistant(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent intent = new Intent(NewHome.this.getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                noConnectionDialogOf(NewHome.this, context).show();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same delegation as retryDialogOf, letting the Retry handler build a new copy of this dialog.
     */
    static AlertDialog noConnectionDialogOf(NewHome home , final Context context) {
        return home.buildNoConnectionDialog(context);
    }

    /**
     * Like the retry dialog but for the assistant: once online, Retry launches the onboarding
     * screen with the same extra as openAssistant, and otherwise shows a new copy of itself.
     * Cancel only dismisses, leaving the user on the home page.
     */
    private AlertDialog buildNoConnectionDialog(final Context context) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    try {
                                        Intent intent = new Intent(NewHome.this.getActivity(), OnBoardingMainActivity.class);
                                        intent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    noConnectionDialogOf(NewHome.this, context).show();
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return  alertDialog;
    }

    /**
     * Downloads a JSON array of objects and stores the category field of one random element under
     * randomCategory. A failed request does nothing, so any value stored earlier is kept.
     */
    void fetchRandomCategory(String url){
        try {
            urlProvider.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // This local prefs shadows the field but opens the same package-named
                        // file.
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String response = new String(responseBody);
                        JSONArray jsonArray = new JSONArray(response);
                        try {
                            // For an array of 3 items, nextInt(3) returns 0, 1 or 2. An empty
                            // array makes nextInt(0) throw, and the fallback's getJSONObject(0)
                            // then throws as well; the outer catch prints it, so nothing is
                            // stored.
                            int totalCount = jsonArray.length();
                            Random rand = new Random();
                            int randomNumber = rand.nextInt(totalCount);
                            prefs.edit().putString("randomCategory",jsonArray.getJSONObject(randomNumber).getString("category")).apply();
                        } catch (Exception ex) {
                            prefs.edit().putString("randomCategory",jsonArray.getJSONObject(0).getString("category")).apply();
                            ex.printStackTrace();
                        }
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

    private void setupWebView(final View view){
        try {
            // view must be the fragment's root, because the WebView is looked up in it on every
            // run, including runs started from the retry dialog.
            webView = (WebView) view.findViewById(R.id.newHome_webView);
            try{
                // hide the search button and assistant while scrolling down, show them again when scrolling up
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // A larger scrollY means scrolling down, which hides the fab and
                            // slides the assistant out; equal values change nothing.
                            if (scrollY > oldScrollY) {
                                try {
                                    if(voiceFab != null) {
                                        voiceFab.hide();
                                    }

                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    // The animation only runs while the image is visible, so
                                    // repeated down-scroll events do not restart it.
                                    if (assistantImage.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(NewHome.this.getContext(), R.anim.push_down_out);
                                        assistantImage.startAnimation(animation);
                                        try {
                                            assistantImage.setVisibility(View.GONE);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            else if(scrollY < oldScrollY){
                                try {
                                   // Scrolling up shows the fab whenever it was found, without
                                   // repeating the kids check made in onViewCreated.
                                   if( voiceFab != null) {
                                       voiceFab.show();
                                   }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    if (prefs.getBoolean("showAssistant", false) || (getActivity().getPackageName().equals("com.ixnonor.hairstyles")||getActivity().getPackageName().equals("beauty.skin.care.app"))) {
                                        assistantImage.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try {
                // Reuses the activity's AppConfig when the host is MainActivity; a null field or a
                // failed cast falls back to a new AppConfig built with null extra arguments.
                urlProvider = ((MainActivity) getActivity()).analyticsHelper;
                if (urlProvider == null) {
                    urlProvider = new AppConfig(getActivity(), null, null);
                }
            }
            catch (Exception ex){
                urlProvider = new AppConfig(getActivity(), null, null);
            }
            // Resetting to the base path keeps suffixes from stacking when setupWebView runs again
            // after Retry; for example, a second run in dark mode would otherwise end in
            // &dark&dark.
            homeUrl ="file:///android_asset/onboarding/newhome.html";

            homeUrl = homeUrl + urlProvider.getHomeUrlParams(getActivity());

                try {
                    // Masks uiMode down to its night bits; only UI_MODE_NIGHT_YES adds the dark
                    // suffix, and an undefined night mode leaves the URL unchanged.
                    int currentNightMode = (NewHome.this.getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK);
                    switch (currentNightMode) {
                        case Configuration.UI_MODE_NIGHT_YES:
                           homeUrl = homeUrl + "&dark";
                            break;

                        case Configuration.UI_MODE_NIGHT_NO:
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }






            webClient = new HomeWebViewClient(getActivity() , getActivity() , prefs);


            // DOM storage and JavaScript are enabled for the local page; the cache-first mode set
            // here may be overridden just below.
            WebSettings settings = webView.getSettings();
            try {
                settings.setDomStorageEnabled(true);
                settings.setJavaScriptEnabled(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            catch (Exception e){
                e.printStackTrace();
            }


            try {
                // isNetworkChecked is consumed once: the first setup after MainActivity sets it
                // uses the default cache policy and clears the flag, and later setups use
                // cache-first, as does any host that is not MainActivity.
                if(((MainActivity)getActivity()).isNetworkChecked) {
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity)getActivity()).isNetworkChecked = false;
                }
                else{
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            if(prefs.getBoolean("showHomeCardAnimation",false)) {
                homeUrl = homeUrl + "&showanimation";
            }
            Log.d("newhomeopens", "url: "+ homeUrl);

            // The stored plan is appended as is, and only when it is not blank after trimming; an
            // empty or whitespace value adds nothing.
            if(!(prefs.getString("prefsPlan", "").trim().equals(""))) {
                homeUrl = homeUrl + "&prefs="+prefs.getString("prefsPlan","");
            }

            Log.d("prefsplan", "url: "+ prefs.getString("prefsPlan", ""));

            Log.d("newhomeopens", "url: "+ homeUrl);

            settings.setAllowContentAccess(true);


            webView.loadUrl(homeUrl);

            webView.setWebViewClient(webClient);

            // Runs after urlProvider is assigned above, which fetchRandomCategory needs for its
            // HTTP client; the request URL joins the homeurl string resource, the app version code
            // and the provider's parameters.
            fetchRandomCategory(getString(R.string.homeurl)+"?versionCode="+AppConfig.versionCode+urlProvider.getUrlParams(getActivity()));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Sits outside the main try, so the newHomeopened event is logged even when page setup
        // failed partway.
        try {
            Bundle params = new Bundle();
            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for the page: online goes straight to setupWebView, and offline shows the retry
     * dialog whose Retry leads back to the same setup. Any failure is printed and leaves the page
     * unloaded.
     */
    public void loadHomePage(Context context ,View view){
        try {
            if(isNetworkAvailable(context)) {
                setupWebView(view);
            }
            else{
                retryDialogOf(this,context,view).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
