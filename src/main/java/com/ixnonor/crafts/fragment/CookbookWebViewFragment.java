/*
 * Shows a web page inside a fragment hosted by SecondMainActivity, building the page address from
 * the fragment arguments and loading it in a WebView. onViewCreated reads the "url", "title",
 * "video", "tabbed", "cookingmode" and "params" arguments, appends query parameters based on
 * markers found in the URL, updates a daily video streak in shared preferences for certain player
 * pages, sets flags from further URL markers, installs CookbookWebClient and then either loads the
 * URL or shows a no-connection dialog with a retry button. The back callback registered in
 * onCreate first lets the page step back through its own history, and otherwise pops the
 * navigation host's back stack or finishes the activity. Pausing or destroying the view stops
 * activity media and asks the page to stop speech. The remaining public methods post JavaScript
 * callbacks into the page, or share a screenshot of the page as a PNG through a FileProvider URI.
 */
package com.ixnonor.crafts.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;

import couples.relationship.coach.advice.R;

import config.AppConfig;
import id.CookbookWebClient;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

public class CookbookWebViewFragment extends Fragment {
    /**
     * Set in onViewCreated from the "title" argument or the app name; used as the activity title
     * on each resume and appended URL-encoded as the nameinapp parameter.
     */
    String title;
    /**
     * Set true only when the URL contains "backstack=true"; it gates page-history navigation in
     * handleWebViewBack.
     */
    public boolean backStackEnabled = false;
    /**
     * Read from the "cookingmode" argument in onViewCreated.
     */
    public boolean cookingMode = false;
    /**
     * Set true when the URL contains "hidetoolbar=true".
     */
    boolean hideToolbar = false;
    
    /**
     * When true, the page loads even if the network check fails; the value is also handed to
     * CookbookWebClient.
     */
    boolean offlineAllowed = false;
    /**
     * Built up in onViewCreated; the retry button of the no-connection dialog reloads whatever
     * value it holds at that time.
     */
    String url ;
    /**
     * Set true when the URL contains "saveinstance=true".
     */
    boolean saveInstance = false;
    WebView webView;
    ProgressWheel progressWheel;
    /**
     * Supplies the query strings appended to the URL. It is the activity's AppConfig when hosted
     * by SecondMainActivity, and otherwise a new instance.
     */
    AppConfig urlParams;

    /**
     * The private preferences file named after the package, the same file read for the streak and
     * app-name keys.
     */
    private SharedPreferences prefs;
    Boolean videoMode=false;
    /**
     * Cleared at the start of every back press handled by this fragment.
     */
    public boolean handlingBack = true;
    /**
     * When true, starting without a network returns quietly instead of showing the dialog.
     */
    Boolean tabbed=false;
    boolean bannerAd = false;
   

    public CookbookWebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Returns early when handleWebViewBack has already used the press to step back in page
     * history. Otherwise it stops the activity's progress wheel, then pops through
     * fragmentNavigator if the navigation host still has child back-stack entries, or finishes the
     * activity. An exception during the lookup or the pop falls through to finishing the activity.
     */
    private void handleBackPress() {
        try {
            Log.e("webviewbackpress","backpress start");
            handlingBack=false;
            boolean shouldgoback=handleWebViewBack();
            if (!shouldgoback){
                return;
            }

            try {
                Log.e("webviewbackpress","backpress 1");

                // If no fragment has this id, hostfrag is null. The NullPointerException at the
                // back-stack check is then caught, and the activity finishes below.
                NavHostFragment   hostfrag= ((NavHostFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
                try {
                    ((SecondMainActivity) getActivity()).progressWheel.stopSpinning();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (hostfrag.getChildFragmentManager().getBackStackEntryCount()>0){
                        ((SecondMainActivity) getActivity()).fragmentNavigator.goBack();
                    }else {
                        getActivity().finish();
                    }

                    // This return skips the fallback finish below, which therefore runs only when
                    // the pop block threw.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getActivity().finish();
                return;
            }catch (Exception ex){
                ex.printStackTrace();
                getActivity().finish();
            }
        } catch (Exception e) {
            Log.e("webviewbackpress","error is : "+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Enables DOM storage, file and content access and the default cache mode. Any failure here is
     * swallowed so that loading still goes ahead.
     */
    private void configureWebViewSettings(WebView webView) {
        try {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);

        } catch (Exception e) {

        }
    }

    /**
     * Compares the day-of-year and year fields, in the default time zone.
     */
    private boolean isSameDay(long timestamp) {
        // The calendar is read at the current time before it is moved to the stored timestamp,
        // because the same instance is reused. A stored 0, the default when the key is missing,
        // falls in 1970, so a first visit counts as a new day.
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(timestamp);
        int storedDay = calendar.get(Calendar.DAY_OF_YEAR);
        return currentDay == storedDay && currentYear == calendar.get(Calendar.YEAR);
    }

    /**
     * The dialog is not cancelable, so the user must choose retry or cancel. Retry checks the
     * network again and, if it is still unavailable, builds and shows a fresh dialog. The dialog
     * therefore keeps coming back until a connection exists or the user cancels.
     */
    private AlertDialog createNoConnectionDialog(String messageText) {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(messageText)
                .setPositiveButton(getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (AppConfig.isNetworkAvailable(getActivity(), true) || offlineAllowed) {
                                        webView.setVisibility(View.VISIBLE);
                                        webView.loadUrl(url);
                                    } else {
                                        createNoConnectionDialog(getString(R.string.no_internet)).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Cancel goes through the activity's back press, which reaches
                                    // handleBackPress through the callback registered in onCreate.
                                    getActivity().onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .create();
    }

    /**
     * Reads the view through its drawing cache. The cache bitmap is copied before the cache is
     * disabled, because disabling it can release the cache bitmap.
     */
    private Bitmap captureWebView(WebView webView) {
        // Enable drawing cache
        webView.setDrawingCacheEnabled(true);

        // Build the drawing cache
        webView.buildDrawingCache(true);

        // Create a bitmap from the drawing cache
        Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());

        // Disable drawing cache
        webView.setDrawingCacheEnabled(false);

        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must contain webView_main and progress_wheel, which onViewCreated
        // looks up.
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    public void onDestroyView() {       
        // Media and page speech are stopped before the WebView is torn down below.
        try{
            ((SecondMainActivity)getActivity()).stopMedia();
            // stopSpeech posts to webView, so it has to run while the field is still set; it skips
            // the post once the field is null.
            stopSpeech();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // After this point webView is null. stopSpeech then does nothing, and the notify
            // methods hit a NullPointerException that their catch blocks log.
            webView.destroy();
            webView=null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }
    
    @Override
    public void onPause() {

        try{
            ((SecondMainActivity)getActivity()).stopMedia();
            stopSpeech();
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // webView is null if the view was never created; the catch block covers that case.
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Sets the title again on every resume so that the activity title matches this page
            // when the user returns to it.
            getActivity().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(videoMode){
        }else{
        }

        super.onResume();

        try {
            Log.e("onResume","webviewfragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        try {
            ((SecondMainActivity) getActivity()).setupToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Shares the activity's AppConfig when possible so that appended parameters match the
            // rest of the app.
            urlParams = (getActivity() instanceof SecondMainActivity)  ? ((SecondMainActivity)getActivity()).appConfig : new AppConfig(getActivity(), null, null);

        } catch (Exception e) {
            urlParams = new AppConfig(getActivity(), null, null);
        }
        try {
           // Missing arguments leave url null. The following url.contains calls then throw, and
           // each is caught by its surrounding block.
           url=getArguments().getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
         try {
            cookingMode = getArguments().getBoolean("cookingmode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // When "params" is true and the package name lacks the marker, parameters are
            // appended. A URL such as "page?id=1" already has a '?', so it gets getQueryParams;
            // one without a '?' gets getDefaultParams.
            boolean appendParams = getArguments().getBoolean("params");
            if(!getContext().getPackageName().contains("thaiRecipesNew")) {
                if(appendParams){
                    if(url.contains("?")){
                        url+=urlParams.getQueryParams(getActivity());
                        }
                    else{
                        url+=urlParams.getDefaultParams(getActivity());
                        }
                    }
                }



            // Check if the URL contains "&aerobicdanceforlearn" and append the parameter
            try {
                // Each marker appends its own appname, so a URL matching several markers ends up
                // with several appname parameters, in the order of these checks.
                if (url.contains("&aerobicdanceforlearn")) {
                    url += "&appname="+"aerobics.workout.weightloss";
                }
                if (url.contains("&babyLedRecipeVideo")) {
                    url += "&appname="+"baby.led.weaning.cookbook_ingredients";
                }
                if(url.contains("fromVideoPlan")){
                    // Unlike the lesson branch below, this appends the key even when the
                    // preference is missing.
                    String appname=getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("currentAppName","");
                    url += "&appname="+appname;
                }
                if(url.contains("fromLessonModule")){
                    String currentCourseId=getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("currentCourseId","");
                    // The course id is appended only when one has been stored.
                    if(!currentCourseId.equals("")){
                        url += "&appname="+currentCourseId;
                    }
                }
                // Counts days on which a player page was opened. If the count is 4 and the last
                // open was yesterday, it becomes 5 and streakIncreased is set; a second open today
                // keeps it at 5. A gap of several days still adds only one, and the timestamp is
                // refreshed on every open.
                if(url.contains("playVertical.html") || url.contains("playUnified.html") || url.contains("playRstream.html")){
                    SharedPreferences sharedpreferences= getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);

                    int currentStreak= sharedpreferences.getInt("VideoStreakCount",0);
                    boolean isSameDay=isSameDay(sharedpreferences.getLong("StreakLastClickTime",0));
                    int streaknew=0;
                    if(!isSameDay){
                        streaknew=currentStreak+1;
                        // This flag is only ever set true here; nothing in this class clears it.
                        sharedpreferences.edit().putBoolean("streakIncreased",true).apply();
                    }
                    else{
                        streaknew=currentStreak;
                    }
                    SharedPreferences.Editor myEdit = sharedpreferences.edit();
                    myEdit.putInt("VideoStreakCount", streaknew );
                    myEdit.putLong("StreakLastClickTime", System.currentTimeMillis());
                    myEdit.apply();
                }

                if(url.contains("playVertical.html")){
                    // Vertical player pages get the package name with a suffix as their app name.
                    url += "&appname="+getActivity().getPackageName()+"_shorts";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("afewfawaw","url_passed: "+url);;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view lookup comes after URL building, because none of the steps above touch the
        // WebView.
        webView =view.findViewById(R.id.webView_main);
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Hour 19 through 23 or 0 through 5 selects the night background. For example, 18:59
            // reads as hour 18 and keeps the default, while 05:30 reads as hour 5 and gets the
            // night colour.
            if (hour >= 19 || hour < 6) { // Between 7 PM and 6 AM
                webView.setBackgroundColor(getResources().getColor(R.color.night_webview_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressWheel = view.findViewById(R.id.progress_wheel);
        try {
            prefs= getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // This client is replaced by the one set further down. Both return true from
            // onConsoleMessage, which marks page console output as handled so the WebView does not
            // log it.
            webView.setWebChromeClient(new WebChromeClient() {

                public void onProgressChanged(WebView view, int progress) {
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    return true;
                }

            });

            configureWebViewSettings(webView);



        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Without a "title" argument the app name is used, which also feeds the nameinapp
            // parameter.
            if (getArguments().containsKey("title"))
                title = getArguments().getString("title");
            else
                title = getString(R.string.app_name);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(getArguments().containsKey("video"))
                videoMode=getArguments().getBoolean("video");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getArguments().containsKey("tabbed"))
                tabbed = getArguments().getBoolean("tabbed");

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
             // These flags are plain substring matches, so the marker is found anywhere in the
             // URL.
             if(url.contains("saveinstance=true")){
                saveInstance=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                if(url.contains("hidetoolbar=true"))
                {
                    hideToolbar=true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(url.contains("backstack=true")){
                    backStackEnabled=true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(url.contains("bannerad=true")){
                    bannerAd=true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The client receives url before nameinapp is appended below, so its copy does not
            // include that parameter.
            webView.setWebViewClient(new CookbookWebClient(getActivity(), getActivity(), url, webView, progressWheel, offlineAllowed ,urlParams));
            try {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage message) {
                        return true;
                    }
                });
                // Lets the page start media playback without a user tap.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // URLEncoder.encode uses the platform default charset, so "Mom's Pie" becomes
                // "Mom%27s+Pie". The parameter is added only when the URL already contains '&', so
                // a URL such as "page?id=1" does not get it.
                String titleQuery = "&nameinapp=" + URLEncoder.encode(title);
                if(url.contains("&")) {
                    url += titleQuery;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When offline, the method returns without loading the page; only non-tabbed fragments
            // show the dialog, whose retry performs the load.
            if( !AppConfig.isNetworkAvailable(getActivity(), true) && !offlineAllowed) {

                if (!tabbed) {
                    progressWheel.setVisibility(View.INVISIBLE);
                    createNoConnectionDialog(getString(R.string.no_internet)).show();

                }
                    return;

            }
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } catch (Exception e) {
            // Any failure during setup leaves the page through a back press.
            try {
                getActivity().onBackPressed();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

    }

    @SuppressLint("SetWorldReadable")
    public void shareImage(){
        // This first capture only decides whether to share; a second capture is the one written to
        // the file.
        Bitmap screenshot = captureWebView(webView);
        if (screenshot != null) {
            try {
                Bitmap bitmap = captureWebView(webView);

                // The image goes to my_images/Image_123.png in the external cache, a fixed name,
                // so each share overwrites the previous file.
                File file = new File(getContext().getExternalCacheDir(), "my_images/");
                file.mkdirs();
                File imageFile = new File(file, "Image_123" + ".png");
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                }

                outputStream.flush();
                outputStream.close();
                imageFile.setReadable(true, false);
                // getUriForFile throws unless the manifest declares a FileProvider with this
                // authority whose paths cover the file; the catch block below then logs the error.
                Uri imageUri = FileProvider.getUriForFile(getContext(),
                        getContext().getPackageName() + ".my.package.name.provider", imageFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the chosen app open the content URI without any storage
                // permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (Exception e) {
                Log.d("aewfca","errorshare : "+e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the call so it runs on the WebView's thread, which lets callers on other threads use
     * this method. The page must define shortLinkCreated for the call to have any effect.
     */
    public void notifyShortLinkCreated(Uri deepLink) {
        // Notify the WebView that a short link has been created
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:shortLinkCreated()", null);

                    } catch (Exception e) {
                        Log.d("fewafew","webview error:"+e.getMessage());
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the page through a posted call that speech has finished; the page is expected to
     * define speechComplete.
     */
    public void notifySpeechComplete() {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:speechComplete()", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the page to stop through its stop function, and does nothing once the WebView has been
     * destroyed.
     */
    public void stopSpeech(){
        try {
            if(webView!=null)              
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:stop()", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the press was used to go back in page history, which needs
     * backStackEnabled, a visible WebView and existing history. Returns true when the caller
     * should navigate instead, including when an exception occurs.
     */
    public boolean handleWebViewBack() {
        try {
            if (backStackEnabled && webView != null && webView.isShown() && webView.canGoBack()) {
                webView.goBack();
                return false; 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The callback is always enabled. Because it is registered with this fragment as its
            // lifecycle owner, it is active only while the fragment is started and is removed when
            // the fragment is destroyed.
            OnBackPressedCallback callback=new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this,callback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


}
