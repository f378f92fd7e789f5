/*
 * Runs the app's main screen. onCreate works in a fixed order: it applies the saved theme, locale
 * and night mode, then picks one of several navigation views from the package name, the purchase
 * flags and a random draw, and removes menu items according to flags cached in shared preferences.
 * It then routes any incoming link and decides whether to show the one-time offer, the premium
 * dialog, the remote splash message or the premium onboarding. It also starts billing, ads, the
 * app-update check, scheduled notification work and the remote language and course fetches; their
 * callbacks write back into the same package-named preferences file, which later launches read.
 * Static fields such as adCounter, showIntroFlow and splashShown outlive a single instance and
 * carry state across recreations within one process. The static share and open-link helpers take
 * any Context, so other screens can call them as well.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocaleManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.fragment.NavHostFragment;

import billing.InAppPurchaser;

import com.android.billingclient.api.Purchase;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.others.Article2;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.ixnonor.crafts.work_manager.WmStreakNotify;

import config.AppConfig;
import config.DeepLinkPatterns;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import locale.LocaleHelper;

import com.google.android.gms.ads.LoadAdError;

import org.json.JSONArray;
import org.json.JSONObject;

import reward.RewardDialog;

import session.SessionState;

import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import com.facebook.appevents.AppEventsLogger;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

/**
 * Registers itself as the billing client's purchases listener, so purchase results from the client
 * built in onCreate arrive in onPurchasesUpdated on this instance.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Static, so it survives recreation of the activity. onCreate raises it for the three
     * one-time-offer intent extras and lowers it whenever introductoryshow is cached true. After
     * the first creation with the offer enabled, later creations in the same process therefore
     * skip the offer unless an intent raises the flag again.
     */
    public static boolean showIntroFlow = true;
    /**
     * Shared open counter for openArticlePage and openVideoList. interstitialShown becomes false
     * only when the counter, read before the increment, is a multiple of 3. Starting from 2, the
     * first open sets it true (2 % 3 = 2), the second false (3 % 3 = 0), then true, true, false,
     * and so on.
     */
    public static int adCounter = 2;
    public static boolean interstitialShown = false;
    /**
     * Static guard so the remote splash message is requested at most once per process. onCreate
     * sets it right after starting SplashTask, and a recreated activity does not reset it.
     */
    static boolean splashShown = false;
    /**
     * Looked up from the main_content_fragment host in onCreate. Back handling, start-tab
     * selection and link routing all call navigate on it, so if the lookup failed those calls
     * throw into their surrounding catch blocks.
     */
    public NavController navController;
    public boolean isFirstResume = true;
    public boolean isNetworkChecked = true;
    public Dialog splashDialog;
    public boolean isSplashDismissed = false;
    public static ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Built once in onCreate from the analytics tracker and FirebaseAnalytics. The URL parameters
     * for the language, splash and course requests, and the HTTP client those requests use, all
     * come from it, so every fetch must start after it exists.
     */
    public AppConfig analyticsHelper = null;
    public JsonObject remoteConfig = null;
    /**
     * Empty unless the launching intent carries a link extra. The routing chain in onCreate, the
     * splash gate and the onboarding gate all test it, and the empty default keeps their contains
     * calls working when no link was given.
     */
    public String deepLink = "";
    /**
     * Assigned partway through onCreate and pointing at the same package-named file that the
     * earlier steps open through getSharedPreferences directly. Code that uses this field (billing
     * callbacks, SplashTask, onResume) runs after that assignment.
     */
    SharedPreferences preferences;
    /**
     * Taken from the chosen splash message's unlimited field. The text "true" lets a message that
     * is already in the clicked history be shown again.
     */
    String unlimitedFlag = "false";
    String currentPackageName = "";
    boolean isDestroyed = false;
    String pendingTitle = "";
    String pendingSubtitle = "";
    String pendingImage = "";
    String pendingButton = "";
    String pendingMessage = "";
    String pendingType = "";
    String selectedIndex = "0";
    /**
     * Read from the is_phone bool resource, which the resource system can vary by screen
     * configuration. True shows the bottom bar and hides the side navigation view; false does the
     * reverse and also wires the drawer toggle.
     */
    boolean isPhone = true;
    /**
     * Holds the most recent runnable posted to a Handler by the open methods or by back handling.
     * Each post overwrites it, and nothing in this class removes a posted runnable.
     */
    Runnable pendingRunnable;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    BottomNavigationView bottomNav;
    private NavigationView navigationView;
    /**
     * Created and connected in onCreate. checkPurchases and handlePurchase call it without a null
     * check, queryPremiumPrice checks it, and onDestroy ends the connection.
     */
    private com.android.billingclient.api.BillingClient billingClient = null;
    /**
     * Passed to acknowledgePurchase in handlePurchase. Its empty body means the acknowledgement
     * result is not acted on.
     */
    com.android.billingclient.api.AcknowledgePurchaseResponseListener purchaseAckListener = new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {

        }
    };
    private FirebaseAnalytics analytics;
    /**
     * True from onPause until onResume. The splash image callback checks it so that a message
     * whose image finishes loading while the activity is in the background does not pop up over
     * another screen.
     */
    private boolean isPaused = false;
    /**
     * Static. When true, showAdThenOpenItem skips the interstitial and opens the list directly. It
     * changes only through setFirstTimeAdsShown.
     */
    private static boolean firstTimeAdsShown = false;
    /**
     * Created only when the stored updateVersionCode differs from the installed version code. When
     * it is non-null, onResume uses it to bring back an immediate update that was already started.
     */
    com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager = null;

    /**
     * The ad most recently loaded by loadInterstitialAd's callback, or the one handed in through
     * setInterstitialAd. showAdThenOpenItem shows it only while it is non-null.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Static. Once an ad has loaded in this process, loadInterstitialAd on any instance skips the
     * request. A failed load resets it to false so the next call tries again.
     */
    private static boolean interstitialLoaded = false;
    private DrawerLayout drawerLayout;
    /**
     * Receives the notification-permission result but does nothing with it. The daily
     * one-time-offer alarm checks the permission itself at the moment it is scheduled.
     */
    private static void onPermissionResult(Boolean isGranted) {
    }

    /**
     * Registered in a field initializer because AndroidX requires result launchers to be
     * registered before the activity is STARTED. That is what allows onCreate to launch the
     * request directly.
     */
    private androidx.activity.result.ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
            isGranted -> onPermissionResult(isGranted)
    );

    /**
     * Schedules a single WmPremiumNewNotify run for the next 10:00 local time. This happens once
     * for as long as the newPremiumNotify preference is kept, because the flag is cleared before
     * the work is enqueued; cancelled work is therefore never rescheduled from here.
     */
    private void scheduleNewPremiumNotification() {
        // Today at 10:00:00. The milliseconds field keeps its current value, so the target can be
        // off by up to a second.
        Calendar replicateNotify = Calendar.getInstance();
        replicateNotify.set(Calendar.HOUR_OF_DAY, 10);
        replicateNotify.set(Calendar.MINUTE, 0);
        replicateNotify.set(Calendar.SECOND, 0);

        Calendar replicateNotifyNextDay = Calendar.getInstance();
        replicateNotifyNextDay.set(Calendar.HOUR_OF_DAY, 10);
        replicateNotifyNextDay.set(Calendar.MINUTE, 0);
        replicateNotifyNextDay.set(Calendar.SECOND, 0);
        replicateNotifyNextDay.add(Calendar.DAY_OF_MONTH, 1);
        long notifyTime;
        // Uses tomorrow's 10:00 when today's is now or already past. Example: at 15:30 the delay
        // works out to 18 h 30 min (1110 minutes); at 08:00 it is 120 minutes.
        if (replicateNotify.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() <= 0) {
            notifyTime = replicateNotifyNextDay.getTimeInMillis();

        } else {
            notifyTime = replicateNotify.getTimeInMillis();
        }
        // The delay is integer division down to whole minutes, so any seconds left over are
        // dropped before it becomes the initial delay.
        long minutes = (notifyTime - Calendar.getInstance().getTimeInMillis()) / 1000 / 60;
        boolean newPremiumNotify = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("newPremiumNotify", true);

        // The flag defaults to true, so a fresh install schedules on its first onCreate; every
        // later launch reads false and skips.
        if (newPremiumNotify) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("newPremiumNotify", false).apply();

            // A one-time request with no constraints. WorkManager keeps it across process death
            // and reboots until it runs.
            OneTimeWorkRequest firstRequest = new OneTimeWorkRequest.Builder(
                    WmPremiumNewNotify.class)
                    .setInitialDelay(minutes, TimeUnit.MINUTES)
                    .setConstraints(androidx.work.Constraints.NONE)
                    .addTag("newPremiumNotify")
                    .build();
            androidx.work.WorkManager.getInstance(this).enqueue(firstRequest);
        }
    }


    public static void openUrlExternally(String inAppFragment, Context context) {
        if (!inAppFragment.contains("exampleapp://app")) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(inAppFragment));
                // NEW_TASK lets callers pass an application or other non-activity Context. If no
                // app can handle the URI, the resulting exception is caught and only logged.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues one periodic WmPremiumlNotify job every 3 days, first running after 2 days. It uses
     * plain enqueue rather than unique work, so the premiumNotifyEvening flag, cleared before
     * enqueueing, is the only thing preventing a second copy.
     */
    private void schedulePremiumEveningNotification() {
        try {
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumNotifyEvening", true)) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumNotifyEvening", false).apply();

                // 3 days is the repeat interval and 2 days the initial delay. Example: first
                // launch at day 0 gives runs near day 2, 5, 8 and so on, subject to WorkManager's
                // flexible timing.
                PeriodicWorkRequest request =
                        new PeriodicWorkRequest.Builder(WmPremiumlNotify.class, 3, TimeUnit.DAYS)
                                .setInitialDelay(2, TimeUnit.DAYS)
                                .setConstraints(androidx.work.Constraints.NONE)
                                .addTag("premiumNotifyEvening")
                                .build();
                androidx.work.WorkManager.getInstance(this).enqueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends plain text either through the system chooser, when type is "share", or straight to the
     * app whose package name is type. A missing target app throws ActivityNotFoundException, which
     * the inner catch logs; anything else, such as a null type, reaches the outer catch. Either
     * way the user sees nothing.
     */
    public static void shareViaPackage(Context activity, String type, String data) {
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, data);
            sharingIntent.setType("text/plain");
            try {
                // "share" is compared exactly; any other string is taken as a package name and set
                // as the explicit target of the send intent.
                if (type.equals("share")) {
                    Intent chooser = Intent.createChooser(sharingIntent, "Share Lune");
                    activity.startActivity(chooser);
                } else {
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.setPackage(type);
                    activity.startActivity(sharingIntent);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a custom share chooser. It queries every activity that accepts ACTION_SEND with
     * text/plain, drops packages whose names contain any of three filtered substrings, and gives
     * each remaining target an explicit-component intent carrying the text. The first entry of the
     * ordered list becomes the chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS.
     */
    public static void shareViaChooser(Context activity, String data) {
        try {
            Resources resources = activity.getResources();
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            PackageManager pm = activity.getPackageManager();
            // Flag 0 returns every matching activity without default-only filtering, so one
            // package can contribute several targets.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;

                // Package names are matched by substring, so one filter word drops every package
                // whose name contains it.
                if(packageName.contains("riatech") || packageName.contains("translate") || packageName.contains("nfc"))
                {
                    continue;
                }
                // An explicit component pins each entry to the exact activity from the query, so
                // the chooser launches that target rather than resolving again.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                // Two package substrings get plain text. The mail-client branch also adds a
                // subject and uses message/rfc822 so those apps open a draft email.
                if (packageName.contains("facebook") || packageName.contains("twitter")) {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, data);
                } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, data);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                    intent.setType("message/rfc822");
                } else {
                    try {
                        intent.setType("text/plain");
                    } catch (Exception e) {
                        intent.setType("text/plain");
                        e.printStackTrace();
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, data);
                }
                // bluetooth goes first, messengers right after it
                if (packageName.contains("bluetooth")) {
                    intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                } else if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                    intentList.add(1, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                } else {
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }
            // When every target was filtered out or none exists, get(0) throws
            // IndexOutOfBoundsException, the outer catch logs it, and no chooser opens.
            Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(couples.relationship.coach.advice.R.string.share_with_friends));
            // The main intent is removed before the rest become the extra array, so the same
            // target is not listed twice.
            intentList.remove(0);
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            activity.startActivity(openInChooser);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a short service key taken from a share link to a fixed package and shares through
     * shareViaPackage. Keys are case-sensitive; any unmapped key, including "share" itself, goes
     * to the custom chooser.
     */
    public static void shareToSocialApp(Context activity, String type, String data) {
        try {
            switch (type) {
                case "facebook":
                    shareViaPackage(activity, "com.facebook.katana", data);
                    break;
                case "instagram":
                    shareViaPackage(activity, "com.instagram.android", data);
                    break;
                case "messenger":
                    shareViaPackage(activity, "com.facebook.orca", data);
                    break;
                case "wechat":
                    shareViaPackage(activity, "com.tencent.mm", data);
                    break;
                case "line":
                    shareViaPackage(activity, "jp.naver.line.android", data);
                    break;
                case "telegram":
                    shareViaPackage(activity, "org.telegram.messenger", data);
                    break;
                case "whatsapp":
                    shareViaPackage(activity, "com.whatsapp", data);
                    break;
                case "viber":
                    shareViaPackage(activity, "com.viber.voip", data);
                    break;
                case "imo":
                    shareViaPackage(activity, "com.imo.android.imoim", data);
                    break;
                case "snapchat":
                    shareViaPackage(activity, "com.snapchat.android", data);
                    break;
                case "hangout":
                    shareViaPackage(activity, "com.google.android.talk", data);
                    break;
                case "skype":
                    shareViaPackage(activity, "com.skype.raider", data);
                    break;
                case "BBM":
                    shareViaPackage(activity, "com.bbm", data);
                    break;
                case "tumbler":
                    shareViaPackage(activity, "com.tumblr", data);
                    break;
                case "twitter":
                    shareViaPackage(activity, "com.twitter.android", data);
                    break;
                case "kick":
                    shareViaPackage(activity, "kik.android", data);
                    break;
                case "pinterest":
                    shareViaPackage(activity, "com.pinterest", data);
                    break;
                case "vk":
                    shareViaPackage(activity, "com.vkontakte.android", data);
                    break;
                case "flicker":
                    shareViaPackage(activity, "com.yahoo.mobile.client.android.flickr", data);
                    break;
                case "plus":
                    shareViaPackage(activity, "com.google.android.apps.plus", data);
                    break;
                case "gmail":
                    shareViaPackage(activity, "com.google.android.gm", data);
                    break;
                // The fallback keeps a share working when the key is misspelled or unknown, at the
                // cost of showing the full chooser.
                default:
                    shareViaChooser(activity, data);
                    break;
            }
            // The referral event is tracked after the switch whatever happened, since the share
            // helpers catch their own failures and never throw back here.
            try {
                AppConfig.trackEvent("Referral", "User shared referal url", type, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Schedules the streak reminder at most once per calendar day. The day string is stored before
     * enqueueing, and enqueueUniqueWork with REPLACE swaps any waiting streak job for a new one 24
     * hours out. Example: the first launch today schedules for this time tomorrow; a second launch
     * later today sees the same date and leaves that job alone; tomorrow's first launch replaces
     * it, pushing the reminder another 24 hours.
     */
    private void scheduleStreakNotification() {
        try {
            Date currentDate = Calendar.getInstance().getTime();
            // The stored seed is the date text formatted in the default locale, and it is compared
            // as plain text.
            String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentDate);
            String dateStoredStr = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("streakNotifySeed", "");
            if (!dateStoredStr.equals(today)) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("streakNotifySeed", today).apply();
                OneTimeWorkRequest firstRequest = new OneTimeWorkRequest.Builder(
                        WmStreakNotify.class)
                        .setInitialDelay(24, TimeUnit.HOURS)
                        .setConstraints(androidx.work.Constraints.NONE)
                        .addTag("StreakNotify")
                        .build();
                // The unique name, not the tag, decides what REPLACE replaces; the tag only allows
                // cancelling by tag elsewhere.
                androidx.work.WorkManager.getInstance(this).enqueueUniqueWork("uniqueStreakNotify", ExistingWorkPolicy.REPLACE, firstRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks billing for owned in-app purchases. For each purchased item whose first product ID
     * contains "premium", it persists premiumapp and purchased and sets AppConfig.isPremium. The
     * first time, tracked by premiumrestart, it also offers a dialog that restarts through
     * SplashScreen so the UI is rebuilt in premium mode. It is called after billing setup succeeds
     * and again directly near the end of onCreate.
     */
    private void checkPurchases() {
        try {
            final boolean[] isPremiumBought = {false};
            // The product type string "inapp" limits the query to one-time products, so
            // subscriptions never reach this loop.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
                    // purchases is iterated without a null check; an exception there ends the
                    // callback without touching preferences.
                    for (Purchase purchase : purchases) {
                        // Only the first product ID of each purchase is examined.
                        String pID = (String) purchase.getProducts().get(0);

                        // State 1 is Purchase.PurchaseState.PURCHASED in the billing library, so
                        // pending purchases (state 2) are skipped.
                        if (purchase.getPurchaseState() == 1 && pID != null && !pID.isEmpty() && pID.contains("premium")) {
                            try {
                                isPremiumBought[0] = true;
                                preferences.edit().putBoolean("premiumapp", true).putBoolean("purchased", true).apply();
                                // The restart dialog appears only when premium was not already
                                // known in memory and premiumrestart is still false, so a
                                // restoring user sees it once per install.
                                if (!AppConfig.isPremium) {
                                    AppConfig.isPremium = true;
                                    // premiumrestart is written before the dialog is built, so
                                    // dismissing the dialog without tapping OK does not bring it
                                    // back on a later launch.
                                    if (!preferences.getBoolean("premiumrestart", false)) {
                                        try {
                                            preferences.edit().putBoolean("premiumrestart", true).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                                .setCancelable(true)
                                                .setTitle(couples.relationship.coach.advice.R.string.welcome_premium_back)
                                                .setMessage(couples.relationship.coach.advice.R.string.welcome_premium_message)
                                                .setPositiveButton(getString(couples.relationship.coach.advice.R.string.ok_button), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            // CLEAR_TOP with NEW_TASK restarts from
                                                            // SplashScreen. finish() runs first, so the next
                                                            // MainActivity is a fresh instance whose onCreate
                                                            // reads premiumapp and picks the premium theme.
                                                            Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            intent.putExtra("target", "none");
                                                            finish();
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .create();
                                        dialog.show();
                                    }
                                }

                                AppConfig.isPremium = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                        // Sits outside the premium check, so this event is sent once for every
                        // purchase returned, whatever its state or product ID.
                        try {
                            AppConfig.trackEvent("Premium user open the app", AppConfig.countryCode, "PREMIUM", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers two channels, with ids BeautyTips and Others, on API 26 and up. Each has its own
     * try, so a failure on the first does not stop the second. Creating a channel whose id already
     * exists only updates its name and description, so calling this on every launch creates no
     * duplicates.
     */
    private void createNotificationChannels() {
        try {
            // Below API 26 there are no channels and notifications need none, so both blocks are
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Tips and Suggestions";
                String description = "Weekely Tips";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The channel id is what notification builders must pass; the name and description
                // are what the system settings screen shows.
                NotificationChannel channel = new NotificationChannel("BeautyTips", name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Others";
                String description = "All other notifications";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("Others", name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the language list for a fixed package name appended to the language_url resource.
     * The languages array is stored under aerobicLangs only when it has more than one entry, so a
     * single-language or failed reply leaves the previous value in place.
     */
    private void fetchAerobicLanguages() {
        try {
            // The package name here is a literal string, not getPackageName(), so the same list is
            // requested whichever package runs this.
            String langUrl = getString(couples.relationship.coach.advice.R.string.language_url) + "aerobics.workout.weightloss";
            Log.d("thelangval", "success url: " + langUrl);
            analyticsHelper.getHttpClient().get(this, langUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    try {
                        // Android's default charset is UTF-8, so the response bytes are decoded as
                        // UTF-8.
                        String stringResponse = new String(bytes);
                        Log.d("thelangval", "success val: " + stringResponse);

                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        if (jsonResponse.has("languages")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("languages");
                            // More than one entry is required. Example: ["en","fr"] is stored,
                            // ["en"] is not.
                            if (jsonArray.length() > 1) {
                                Log.d("thelangval", "success languages: " + jsonArray.toString());
                                preferences.edit().putString("aerobicLangs", jsonArray.toString()).apply();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches this package's remote language config with Ion. Except in four listed packages, it
     * caches the raw JSON as appLanguages, copies introductoryshow and courseLangs into
     * preferences, and sets multiplelanguages when more than one language is listed. Because the
     * reply arrives after onCreate has already read introductoryshow and courseLangs, the values
     * written here take effect from the next creation.
     */
    private void fetchAppLanguages() {
        try {

            // The URL is the language_url resource plus this package name plus AppConfig's query
            // parameters, so analyticsHelper must be built first.
            String url = getString(couples.relationship.coach.advice.R.string.language_url) + getPackageName() + analyticsHelper.getUrlParameters(this);
            com.koushikdutta.ion.builder.Builders.Any.B builder = com.koushikdutta.ion.Ion.with(this).load(url);
            builder.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    try {
                        // A null result, meaning a network or parse failure, leaves every cached
                        // value untouched.
                        if (result != null && !getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                            preferences.edit().putString("appLanguages", result.toString()).apply();
                            // Re-parsed with org.json so optBoolean and optString can supply
                            // defaults (false and empty) when a key is missing.
                            JSONObject remoteConfigData = new JSONObject(result.toString());
                            // the remote switches read at start: the one-time offer, and the languages that have courses
                            preferences.edit().putBoolean("introductoryshow", remoteConfigData.optBoolean("introductoryshow", false)).putString("courseLangs", remoteConfigData.optString("courseLangs", "")).apply();
                            // getJSONArray throws when languages is missing. That skips only the
                            // multiplelanguages step; the two preferences applied above are
                            // already saved.
                            JSONArray languages = remoteConfigData.getJSONArray("languages");

                            // multiplelanguages is only ever set to true here, never back to
                            // false.
                            if (languages.length() > 1) {
                                preferences.edit().putBoolean("multiplelanguages", true).apply();
                            }
                        }
                    } catch (Exception e1) {
                        try {
                            e1.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private static accessors for the interstitial and purchase state, callable with an
     * instance from other classes in this package.
     */
    static void setInterstitialAd(MainActivity mainActivity, com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        mainActivity.interstitialAd = interstitialAd;
    }

    /**
     * Static wrapper so callers holding only an instance, such as the billing setup callback, can
     * run checkPurchases.
     */
    static void refreshPurchases(MainActivity mainActivity) {
        mainActivity.checkPurchases();
    }

    /**
     * Writes the static load flag that loadInterstitialAd checks before requesting an ad.
     */
    static void setInterstitialLoaded(boolean interstitialLoaded) {
        MainActivity.interstitialLoaded = interstitialLoaded;
    }

    /**
     * Setting this true makes showAdThenOpenItem open lists without an interstitial for the rest
     * of the process.
     */
    static void setFirstTimeAdsShown(boolean wasFirstTimeAdsShown) {
        firstTimeAdsShown = wasFirstTimeAdsShown;
    }

    /**
     * Returns the configuration's first locale, or null when reading it fails; applyLocale treats
     * null as nothing to change.
     */
    private Locale getPrimaryLocale(Configuration config) {
        try {
            return config.getLocales().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts an immediate in-app update when the Play Core update info reports one available, then
     * records the installed version code as updateVersionCode so onCreate skips the check on later
     * launches of the same version. Example: installed code 42 with an update available stores 42;
     * the next launch of 42 creates no update manager, while the first launch after moving to 43
     * checks again. The record is written even if starting the flow throws.
     */
    private void startUpdateFlow(int versionCode, com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        // update available: start the update flow
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {

            try {
                // IMMEDIATE shows the full-screen blocking update flow. The request code comes
                // back to onActivityResult, which here only calls super.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 167);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("updateVersionCode", versionCode).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static void onAdsInitialized(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
    }

    /**
     * Called on a separate thread from onCreate while loadInterstitialAd runs at once on the main
     * thread, so the first ad request may be issued before initialization finishes.
     */
    private void initializeAds() {
        MobileAds.initialize(this, status -> onAdsInitialized(status));
    }

    /**
     * Called from onResume whenever an update manager exists. If an update this app started is
     * still in progress, it reopens the immediate update screen after the app returns to the
     * foreground.
     */
    private void resumeUpdateFlow(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        try {
            // an update that was already started is resumed
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 167);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites a link onto the deeplinks.example host and dispatches on path markers in a fixed
     * if-else order. Links outside that host, and unknown paths on it, go to openUrlExternally.
     * Every test is a contains on the whole link, so the first branch whose marker appears
     * anywhere wins, including inside a nested target URL. Any exception, including the deliberate
     * ones thrown for malformed payloads, ends in the outer catch and is only logged.
     */
    public void handleDeepLink(String link, String topicTitle, Context activity) {

        try {
            String mDeeplinkString = "";
            String mSplitString = "";
            String[] mSplitArray;
            String mTopicTitle = topicTitle;
            String tag = "shareitems";
            Log.d(tag, link + " -url " + mTopicTitle);
            // The web prefix becomes deeplinks.example/, so web links and app links reach the same
            // branches below.
            if (link.contains("http://recipes.example/")) {
                link = link.replace("http://recipes.example/", "deeplinks.example/");
            }
            if (link.contains("exampleapp://app")) {
                link = link.replace("exampleapp://app", "deeplinks.example");
            }
            try {
                // A catdisplayname= parameter overrides the passed title. Everything after it,
                // including any later parameters, is URL-decoded into the title. Example:
                // ...&catdisplayname=Easy%20Knits gives "Easy Knits".
                if (link.contains("catdisplayname=")) {
                     mTopicTitle = URLDecoder.decode(link.split("catdisplayname=")[1]);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                // Tracked after rewriting and before dispatch, so links that fail to parse below
                // are still counted.
                AppConfig.trackEvent("Deeplink", link, AppConfig.countryCode, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every branch inside this block needs the normalised host; a link on any other host
            // skips straight to opening externally.
            if (link.contains("deeplinks.example")) {
                if (link.contains("deeplinks.example/referralurl/")) {
                    mDeeplinkString = link;
                    // The pattern cuts the link at the marker, and element 1 is the payload. Fewer
                    // than two parts throws into the outer catch, so a bare marker with nothing
                    // after it does nothing.
                    mSplitArray = DeepLinkPatterns.REFERRAL_URL.split(mDeeplinkString);
                    if (mSplitArray != null && mSplitArray.length > 1) {
                        mSplitString = mSplitArray[1];
                        Intent intent = new Intent(activity, SecondMainActivity.class);
                        intent.putExtra("fragment", "webview");
                        Bundle args = new Bundle();

                        // The referral payload is the URL for SecondMainActivity's web view
                        // fragment, passed with referal true.
                        args.putString("url", mSplitString);
                        try {
                            args.putString("title", activity.getString(couples.relationship.coach.advice.R.string.referFriendsTitle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mSplitArray[1].contains("#noparams")) {
                            args.putBoolean("params", false);
                        } else {
                            args.putBoolean("params", true);
                        }
                        args.putBoolean("referal", true);
                        // Whichever branch runs, this title replaces the referral string title put
                        // in earlier: the decoded or passed topic title when non-empty, otherwise
                        // AppConfig.defaultTitle.
                        if (mTopicTitle == null || mTopicTitle.isEmpty()) {
                            args.putString("title", AppConfig.defaultTitle);
                        } else {
                            args.putString("title", mTopicTitle);
                        }
                        intent.putExtra("args", args);
                        activity.startActivity(intent);
                    } else {
                        throw new Exception();
                    }
                } else if (link.contains("deeplinks.example/share/")) {
                    mDeeplinkString = link;
                    mSplitArray = DeepLinkPatterns.SHARE.split(mDeeplinkString);
                    if (mSplitArray != null && mSplitArray.length > 1) {
                        mSplitString = mSplitArray[1];
                        // The payload is service/text. items[0] picks the service and the text is
                        // the payload with "service/" removed. Example: whatsapp/Try this app
                        // gives service whatsapp and text "Try this app". A payload with no slash
                        // yields one item and nothing is shared.
                        String[] items = mSplitString.split("/");
                        if (items != null && items.length > 1) {
                            // replace removes every occurrence of "service/" in the payload, not
                            // only the leading one.
                            shareToSocialApp(activity, items[0], mSplitString.replace(items[0] + "/", ""));
                        }

                    } else {
                        throw new Exception();
                    }
                } else if (link.contains("deeplinks.example/category/")) {
                    mDeeplinkString = link;
                    mSplitArray = DeepLinkPatterns.CATEGORY.split(mDeeplinkString);
                    if (mSplitArray != null && mSplitArray.length > 1) {
                        mSplitString = mSplitArray[1];
                        // Java's split drops trailing empty strings. So category/knits/more opens
                        // code knits, while category/knits or category/knits/ yields a single item
                        // and opens nothing.
                        String[] items = mSplitString.split("/");
                        if (items != null && items.length > 1) {
                            String code = items[0];
                            showAdThenOpenItem(code, code, false, true);
                        }

                    } else {
                        throw new Exception();
                    }

                } else if (link.contains("deeplinks.example/article/")) {
                    mDeeplinkString = link;
                    mSplitArray = DeepLinkPatterns.ARTICLE.split(mDeeplinkString);
                    if (mSplitArray != null && mSplitArray.length > 1) {
                        mSplitString = mSplitArray[1];
                        // Same segment rule as categories: article/123/x opens article 123, while
                        // a lone article/123 yields one item and is ignored. push is false, so the
                        // adCounter rhythm decides interstitialShown.
                        String[] items = mSplitString.split("/");
                        if (items != null && items.length > 1) {
                            openArticlePage(items[0], false);
                        }

                    } else {
                        throw new Exception();
                    }
                } else if (link.contains("deeplinks.example/articles")) {
                    try {
                        openArticlePage("", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (link.contains("deeplinks.example/fullAppConsumable")) {
                    try {
                        // Starts the consumable full-app purchase right from the link; a failure
                        // to start shows a short retry toast.
                        InAppPurchaser purchaser = new InAppPurchaser(this, this);
                        // The product ID is read from the fullAppConsumable_premiumId preference,
                        // with a built-in default when no ID has been stored.
                        String premiumType = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4");
                        purchaser.startPurchase(premiumType, "fullAppConsumable");
                    } catch (Exception e) {
                        Toast.makeText(this, "Try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(this).logEvent("fullAppConsumableDeeplinkSplash", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (link.contains("deeplinks.example/buypremium") || link.contains("deeplinks.example/premium")) {
                    try {
                        // Opens the premium onboarding and records BuyPremiumIntentMainActivity as
                        // the purchase source.
                        openPremiumOnboarding(AppConfig.premiumProductId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (link.contains("deeplinks.example/openurl/")) {
                    mDeeplinkString = link;
                    mSplitArray = DeepLinkPatterns.OPEN_URL.split(mDeeplinkString);
                    if (mSplitArray != null && mSplitArray.length > 1) {
                        Intent intent = new Intent(activity, SecondMainActivity.class);
                        intent.putExtra("fragment", "webview");
                        Bundle args = new Bundle();
                        args.putString("url", mSplitArray[1]);
                        // params is false when the target contains #noparams anywhere, true
                        // otherwise. The openurl and openurl2 branches build identical web-view
                        // intents and differ only in the pattern used to cut out the target.
                        args.putBoolean("params", !mSplitArray[1].contains("#noparams"));
                        if (mTopicTitle == null || mTopicTitle.isEmpty()) {
                            args.putString("title", AppConfig.defaultTitle);
                        } else {
                            args.putString("title", mTopicTitle);
                        }
                        intent.putExtra("args", args);
                        activity.startActivity(intent);
                    } else {
                        throw new Exception();
                    }
                } else if (link.contains("deeplinks.example/openurl2/")) {
                    mDeeplinkString = link;
                    // "deeplinks.example/openurl2/" does not contain "deeplinks.example/openurl/",
                    // because a 2 sits where the slash would be, so this branch is reachable even
                    // though openurl is tested first.
                    mSplitArray = DeepLinkPatterns.OPEN_URL_2.split(mDeeplinkString);
                    if (mSplitArray != null && mSplitArray.length > 1) {
                        Log.d(tag, " mSplitString: " + mSplitArray[1]);
                        Intent intent = new Intent(activity, SecondMainActivity.class);
                        intent.putExtra("fragment", "webview");
                        Bundle args = new Bundle();
                        args.putString("url", mSplitArray[1]);
                        args.putBoolean("params", !mSplitArray[1].contains("#noparams"));
                        if (mTopicTitle == null || mTopicTitle.isEmpty()) {
                            args.putString("title", AppConfig.defaultTitle);
                        } else {
                            args.putString("title", mTopicTitle);
                        }
                        intent.putExtra("args", args);
                        activity.startActivity(intent);
                    } else {
                        throw new Exception();
                    }
                } else if (link.contains("deeplinks.example/openurlexternally/")) {
                    mDeeplinkString = link;
                    mSplitArray = DeepLinkPatterns.OPEN_URL_EXTERNALLY.split(mDeeplinkString);
                    if (mSplitArray != null && mSplitArray.length > 1) {
                        // Unlike the other URL branches, the target leaves the app; a target still
                        // carrying the app scheme is dropped by openUrlExternally.
                        openUrlExternally(mSplitArray[1], activity);
                    } else {
                        throw new Exception();
                    }
                } else if (link.contains("deeplinks.example/review")) {
                    Intent goToMarket;
                    try {
                        Uri href = Uri.parse("market://details?id=" + activity.getPackageName());
                        goToMarket = new Intent(Intent.ACTION_VIEW, href);
                        Toast.makeText(activity, activity.getString(couples.relationship.coach.advice.R.string.review_on_play), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        activity.startActivity(goToMarket);
                    } catch (Exception ignored) {
                    }
                } else if (link.contains("deeplinks.example/feedback")) {
                    // Opens the web-view screen in feedback mode with an empty URL and a fixed
                    // English title.
                    Intent intent = new Intent(activity, SecondMainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle args = new Bundle();
                    args.putBoolean("feedback", true);
                    args.putString("url", "");
                    args.putString("title", "Feedback");
                    intent.putExtra("args", args);
                    activity.startActivity(intent);
                } else if (link.contains("deeplinks.example/goback")) {
                    // Casts the context to Activity; a non-activity context throws
                    // ClassCastException, which is caught. When the context is this activity, the
                    // custom onBackPressed below runs and may show the exit dialog.
                    try {
                        ((Activity) activity).onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unknown path on the app host is treated like an outside link.
                    openUrlExternally(link, activity);
                }
            } else {
                // Reached for any link that never mentioned deeplinks.example, even after
                // rewriting.
                openUrlExternally(link, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets interstitialShown from the adCounter rhythm for non-premium users, advances the counter
     * on every call, then posts the SecondMainActivity start on a Handler and tracks the open.
     * With push true (entry from a notification or link) a non-premium user always gets
     * interstitialShown true; premium users leave the flag as it was.
     */
    public void openArticlePage(String id, boolean push) {
        try {
            try {
                if (!AppConfig.isPremium) {
                    // Example for a non-premium user: adCounter 2 sets the flag true and the
                    // counter becomes 3; the next call sees 3 % 3 = 0 and sets false unless push
                    // is true, and the counter becomes 4.
                    if (push || adCounter % 3 != 0) {
                        try {
                            interstitialShown = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        interstitialShown = false;
                    }

                }
                // The increment runs for premium users too, so the rhythm continues if premium is
                // later lost in the same process.
                adCounter++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // new Handler() binds to the calling thread's Looper, so this method must be
                // called on a thread that has one, such as the main thread; otherwise the
                // constructor throws and the catch logs it.
                Handler handler = new Handler();
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("articlePageClick", "5");
                            Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                            intent.putExtra("articlefragment", true);
                            intent.putExtra("id", id);
                            intent.putExtra("push", push);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.d("articlePageClick", "7: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                };
                // The start runs after this method returns, so the trackEvent below always
                // executes before SecondMainActivity is launched.
                handler.postDelayed(pendingRunnable, 10);
            } catch (Exception e) {
                Log.d("articlePageClick", "6: " + e.getMessage());
                e.printStackTrace();
            }
            try {
                // The id is tracked as given, so article-list opens record an empty id.
                AppConfig.trackEvent("Article page opened", id, "category page", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void onVideoSelected(String channelId, String videoId, Article2 article2) {

    }

    /**
     * Shows the loaded interstitial before a video list only when an ad is loaded,
     * firstTimeAdsShown is false, the remote showAds flag is true, and none of the five purchase
     * or remove-ads flags is set; otherwise the list opens at once. In the ad case, opening is
     * handed to InterstitialContentCallback, constructed with the same four arguments.
     */
    public void showAdThenOpenItem(String code, String name, boolean isTag, boolean slidingEnabled) {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Log.d("showads", (interstitialAd != null) ? "mInterstitialAd not null" : "mInterstitialAd is null");
        Log.d("showads", "firstTimeAdsShown: " + !firstTimeAdsShown);
        Log.d("showads", "showAds: " + prefs.getBoolean("showAds", false));
        // showAds defaults to false and is written only by SplashTask's reply, so before any
        // splash response has been cached no interstitial appears here.
        if (interstitialAd != null && !firstTimeAdsShown && prefs.getBoolean("showAds", false) && !prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp", false) && !prefs.getBoolean("removeAdsPurchased", false)) {
            Log.d("showads", "interstetial listeners ");
            // The callback is attached before show, so full-screen events for this showing reach
            // it.
            interstitialAd.setFullScreenContentCallback(new InterstitialContentCallback(this, code, name, isTag, slidingEnabled));
            interstitialAd.show(this);
        } else {
            Log.d("showads", "else case");

            // The no-ad path still runs through openVideoList, so adCounter and interstitialShown
            // advance the same way.
            openVideoList(code, name, isTag, slidingEnabled);
        }
    }

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        try {
            // A null list with OK is skipped; cancelled or failed results reach the else branch
            // and change nothing.
            if (billingResult.getResponseCode() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {

                    handlePurchase(purchase);

                }
            } else {
                billingResult.getResponseCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new Typeface from the asset on every call. createFromAsset throws a
     * RuntimeException if the asset is missing, so callers wrap it in try where the font is
     * optional.
     */
    public Typeface loadRobotoRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }


    /**
     * Binds the bottom bar and side navigation view chosen in onCreate to the nav host's
     * controller and hides whichever one the device class does not use. For three packages it then
     * replaces the item listeners so the sparkles item opens NewAIActivity instead of navigating.
     * It must run after bottomNav and navigationView are assigned; otherwise the first call throws
     * and the catch leaves navigation unbound.
     */
    public void setupNavigation() {
        try {
            Log.d("NavigationCheck","set up navigation");
            NavHostFragment navHostFragment =
                    (NavHostFragment) getSupportFragmentManager()
                            .findFragmentById(couples.relationship.coach.advice.R.id.main_content_fragment);
            // setupWithNavController installs an item-selected listener and a destination listener
            // that keeps the checked item in sync; the custom listeners set below replace only the
            // item listener.
            androidx.navigation.ui.NavigationUI.setupWithNavController(bottomNav, navHostFragment.getNavController());
            androidx.navigation.ui.NavigationUI.setupWithNavController(navigationView, navHostFragment.getNavController());
            // Both views exist in the layout, and only one stays visible per device class.
            if (isPhone) {
                navigationView.setVisibility(View.GONE);
            } else {
                bottomNav.setVisibility(View.GONE);

                Log.d("fwefwea","set up navigation");
            }

            // Only these packages have a sparkles item that leads to another activity rather than
            // to a destination in the graph.
            if(getPackageName().equals("beauty.skin.care.app") || getPackageName().equals("com.ixnonor.hairstyles") || getPackageName().equals("men.hairstyle.haircut"))
            {
                Log.d("NavigationCheck","set custom navigation");

                bottomNav.setOnItemSelectedListener(new com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Log.d("NavigationCheck","clicked item: "+item.getItemId() +" , sparkle id: "+couples.relationship.coach.advice.R.id.sparklesFragment);
                        // For the sparkles item, returning false leaves the previously selected
                        // tab highlighted while NewAIActivity opens on top. If the start throws,
                        // returning true marks the item selected without any navigation.
                        if (item.getItemId() == couples.relationship.coach.advice.R.id.sparklesFragment) {
                            try {
                                Intent intent = new Intent(MainActivity.this, NewAIActivity.class);
                                intent.putExtra("openAIPage", true);
                                startActivity(intent);

                            }
                            catch (Exception e)
                            {
                                Log.d("NavigationCheck","Error: "+e.getMessage());
                                return true;
                            }
                            // Reached only when startActivity returned normally.
                            return false;
                        }
                        else {
                            // Other items go through the navController field from onCreate; it
                            // comes from the same host as the controller bound above.
                            androidx.navigation.ui.NavigationUI.onNavDestinationSelected(item, navController);
                            return true;
                        }
                    }
                });
                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {
                            Log.d("NavigationCheck","1.clicked item: "+item.getItemId() +" , sparkle id: "+couples.relationship.coach.advice.R.id.sparklesFragment);
                            if (item.getItemId() == couples.relationship.coach.advice.R.id.sparklesFragment) {
                                try {
                                    Intent intent = new Intent(MainActivity.this, NewAIActivity.class);
                                    intent.putExtra("openAIPage", true);
                                    startActivity(intent);

                                } catch (Exception e) {
                                    return true;
                                }
                                return false;
                            } else {
                                androidx.navigation.ui.NavigationUI.onNavDestinationSelected(item, navController);
                                return true;
                            }
                        }
                    }
                );
            }
            else {
                Log.d("NavigationCheck","set default navigation");
                // Rebinds the bottom bar to the navController field. The newer binding's item
                // listener replaces the one set a few lines up, and both drive the same graph.
                androidx.navigation.ui.NavigationUI.setupWithNavController(bottomNav, navController);
                androidx.navigation.ui.NavigationUI.setupWithNavController(navigationView, navHostFragment.getNavController());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable confirmation. Exit calls finishAffinity, which finishes this activity and
     * those below it in the task that share its affinity, with finish() as a fallback; Cancel only
     * closes the dialog.
     */
    public void showExitDialog() {
        try {
            new AlertDialog.Builder(this).setCancelable(false).setMessage(couples.relationship.coach.advice.R.string.sure_to_exit).setPositiveButton(getString(couples.relationship.coach.advice.R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // finishAffinity throws IllegalStateException if this activity was started
                        // for a result, hence the finish() fallback.
                        finishAffinity();
                    } catch (Exception e) {
                        finish();
                        e.printStackTrace();
                    }

                }
            }).setNegativeButton(getString(couples.relationship.coach.advice.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For non-premium users, logs the impression, builds the flash_dialog_premium dialog with its
     * fonts and a struck-through old price, and wires both cards to start the consumable full-app
     * purchase. The dialog is shown only when AppConfig.premiumPrice is a non-empty value other
     * than "0". That value is set by queryPremiumPrice after billing setup; before then the
     * impression events are still logged but nothing appears.
     */
    public void showPremiumDialog() {
        Log.e("secondmain", "showing premium options");
        // Premium users skip everything, including the analytics events.
        if (!AppConfig.isPremium) {
            try {
                // Single-element array so the click listeners can record that a purchase was
                // started; the dismiss listener logs fullAppPopupDismissed only when no card was
                // tapped.
                boolean[] clicked = {false};
                try {
                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("premiumDialogMainActivity", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AppConfig.trackEvent("premium_iap", "premium dialog shown", " Country- " + AppConfig.countryCode, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cancelable, so back or an outside tap dismisses it and counts as a dismissal
                // without a click.
                final Dialog dialog = new Dialog(this);
                dialog.setCancelable(true);
                try {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The findViewById calls below depend on this layout's ids; a missing id returns
                // null and the first use throws into the outer catch before the dialog is shown.
                dialog.setContentView(couples.relationship.coach.advice.R.layout.flash_dialog_premium);

                CardView cardview = (CardView) dialog.findViewById(couples.relationship.coach.advice.R.id.premiumcardview);
                CardView cardviewImageBg = (CardView) dialog.findViewById(couples.relationship.coach.advice.R.id.maincardview);


                TextView mTextView = (TextView) dialog.findViewById(couples.relationship.coach.advice.R.id.textFlash);

                // The title uses the shared regular loader, while the other texts load their own
                // font files.
                mTextView.setTypeface(loadRobotoRegular(this));


                TextView mTextView2 = (TextView) dialog.findViewById(couples.relationship.coach.advice.R.id.textFlash2);
                mTextView2.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Light.ttf"));
                // The two strings are joined on separate lines.
                mTextView2.setText(getResources().getString(couples.relationship.coach.advice.R.string.and_all_other_premium_features) + "\n" + getResources().getString(couples.relationship.coach.advice.R.string.for_seven_days));

                TextView mTextView3 = (TextView) dialog.findViewById(couples.relationship.coach.advice.R.id.textView);
                mTextView3.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf"));

                mTextView3.setText(getResources().getString(couples.relationship.coach.advice.R.string.get_gold) + " " + getResources().getString(couples.relationship.coach.advice.R.string.for_seven_days));


                TextView mTextView4 = (TextView) dialog.findViewById(couples.relationship.coach.advice.R.id.topchiptext);
                mTextView4.setTypeface(loadRobotoRegular(this));


                TextView mTextPrice = (TextView) dialog.findViewById(couples.relationship.coach.advice.R.id.textPrice);
                mTextPrice.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Black_2.ttf"));


                TextView mTextPriceOFF = (TextView) dialog.findViewById(couples.relationship.coach.advice.R.id.textPriceOFF);
                mTextPriceOFF.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Light.ttf"));
                // OR-ing keeps the existing paint flags and adds strike-through for the old price.
                mTextPriceOFF.setPaintFlags(mTextPriceOFF.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                TextView mTextPriceOFFPercent = (TextView) dialog.findViewById(couples.relationship.coach.advice.R.id.textPriceOFFpercentage);
                mTextPriceOFFPercent.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf"));
                // Both cards behave the same: mark clicked, log, start the purchase, dismiss.
                // clicked is set before dismiss, so the dismiss listener sees true and logs no
                // dismissal.
                cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            clicked[0] = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            Bundle params = new Bundle();
                            params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppConsumableDoneClicked", params);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            // InAppPurchaser receives this activity in both roles it asks for; the
                            // product ID comes from the same preference, with the same default, as
                            // the deep-link path.
                            InAppPurchaser purchaser = new InAppPurchaser(MainActivity.this, MainActivity.this);
                            String premiumType = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4");
                            purchaser.startPurchase(premiumType, "fullAppConsumable");

                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        // Dismissing after the purchase starts leaves the billing UI in front of
                        // the activity rather than this dialog.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // The image card repeats the premium card's actions, so tapping anywhere on the
                // promotion starts the same purchase.
                cardviewImageBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            clicked[0] = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Bundle params = new Bundle();
                            params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppConsumableDoneClicked", params);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            InAppPurchaser purchaser = new InAppPurchaser(MainActivity.this, MainActivity.this);
                            String premiumType = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4");
                            purchaser.startPurchase(premiumType, "fullAppConsumable");

                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // The formatted price string from billing; empty and "0" are both treated here as
                // no price loaded, and the dialog stays hidden.
                String PremiumProductPrice = AppConfig.premiumPrice;
                if(PremiumProductPrice != null && !PremiumProductPrice.isEmpty() && !PremiumProductPrice.equals("0")){
                    dialog.show();
                }


                // Added after show, which is fine because no dismissal can happen before this
                // method returns to the main loop.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            // Only non-purchase dismissals are logged, so
                            // FullAppConsumableDoneClicked and fullAppPopupDismissed never both
                            // fire for one showing.
                            if (!clicked[0]) {
                                Bundle params = new Bundle();
                                params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("fullAppPopupDismissed", params);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Wraps the base context in the saved languageset locale before any resources are read, so
     * this activity's strings come out in that language from the first inflation.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            // The preferences file is opened from newBase because this activity has no base
            // context of its own yet.
            String newlocale = newBase.getSharedPreferences(newBase.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(newlocale);
            // new Locale with a bare code such as "fr" gives a language-only locale with no
            // region.
            super.attachBaseContext(LocaleHelper.wrap(newBase, locale));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records BuyPremiumIntentMainActivity as the purchase source and opens OnBoardingMainActivity
     * with fromCardView set to "fromCardView".
     */
    void openPremiumOnboarding(String id) {
        try {
            // PremiumBuyFrom is overwritten on every call, so it names the most recent entry
            // point.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "BuyPremiumIntentMainActivity").apply();
            Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
            intent.putExtra("fromCardView", "fromCardView");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same adCounter rhythm as openArticlePage, but with no premium check and no push
     * override, then posts a SecondMainActivity start carrying the code, the name and the tag
     * flag.
     */
    public void openVideoList(String code, String name, boolean isTag, boolean slidingEnabled) {
        try {
            Log.d("itemopen", "the code is: " + code);
            Log.d("itemopen", "the effect_name is: " + name);
            try {


                // Example: counter 5 gives 5 % 3 = 2, so the flag is true; counter 6 gives 0, so
                // false.
                if (adCounter % 3 != 0) {
                    try {
                        interstitialShown = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    interstitialShown = false;
                }
                adCounter++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Handler handler = new Handler();
                // Posted on a Handler like the article path, so this must also be called on a
                // thread with a Looper.
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("showads", "on going to video list page ");
                        try {
                            Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                            intent.putExtra("videofragment", true);
                            intent.putExtra("code", code);
                            intent.putExtra("name", name);
                            // The sliding extra is sent as the string "true" on every call.
                            intent.putExtra("sliding", "true");
                            intent.putExtra("tag", isTag);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                handler.postDelayed(pendingRunnable, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the app to targetLocale only when the current primary locale is English and differs
     * from the target; a device already in another language is left alone. On API 33 and up it
     * sets per-app locales through LocaleManager, which the system stores for this app; older
     * versions update the Resources configuration in place. Example: a device in en-US with fr
     * saved switches to fr, while a device in de-DE with fr saved is not changed here, though
     * attachBaseContext still wraps the context in fr.
     */
    public void applyLocale(Context context, Locale targetLocale) {
        try {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale oldLocale = getPrimaryLocale(config);

            // Compares language codes only, so en-US and en-GB both count as English.
            if (oldLocale != null && !oldLocale.equals(targetLocale) && oldLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                Locale.setDefault(targetLocale);

                // LocaleManager exists only from API 33, hence the version branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    LocaleManager localeManager = (LocaleManager) context.getSystemService(Context.LOCALE_SERVICE);
                    if (localeManager != null) {
                        LocaleList localeList = new LocaleList(targetLocale);
                        localeManager.setApplicationLocales(localeList);
                    }
                } else {
                    // Copies the configuration before changing it, so the object returned by
                    // getConfiguration is not edited directly.
                    Configuration newConfig = new Configuration(config);
                    newConfig.setLocales(new LocaleList(targetLocale));
                    resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the lifetime product ID from lifeTime_premiumId (with a built-in default), publishes
     * it as AppConfig.premiumProductId, then asks billing for that product's one-time offer and
     * stores the formatted price and micros in AppConfig and in preferences. Micros are millionths
     * of the currency unit: a price of 4.99 arrives as 4990000.
     */
    public void queryPremiumPrice() {
        try {
            // premiumProductId is set before the async query, so the ID is available to other code
            // even if the price never arrives.
            String premiumType = preferences.getString("lifeTime_premiumId", "rstream_premium__iap_ios3");
            AppConfig.premiumProductId = premiumType;
            com.google.common.collect.ImmutableList productList = com.google.common.collect.ImmutableList.of(
                    com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(premiumType)
                            .setProductType("inapp")
                            .build());

            com.android.billingclient.api.QueryProductDetailsParams params = com.android.billingclient.api.QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            // Skipped when billing was not built, leaving premiumPrice unset, which keeps
            // showPremiumDialog hidden.
            if (billingClient != null) {
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<com.android.billingclient.api.ProductDetails> productDetailsList) {
                        // 0 is BillingResponseCode.OK; any error leaves the previously cached
                        // price in place.
                        if (billingResult.getResponseCode() == 0) {
                            for (com.android.billingclient.api.ProductDetails skuDetails : productDetailsList) {
                                if (skuDetails.getOneTimePurchaseOfferDetails() != null) {
                                    String productId = skuDetails.getProductId();
                                    String formattedPrice = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    // Micros are stored as text, both in AppConfig and under
                                    // price_macro.
                                    String price_amount_micros= String.valueOf(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                    // Only the requested product updates the values; products with
                                    // no one-time offer were skipped above.
                                    if (productId.equals(AppConfig.premiumProductId)) {
                                        AppConfig.premiumPrice = formattedPrice;
                                        preferences.edit().putString("monthlyPrice", formattedPrice).apply();
                                        AppConfig.premiumPriceMicros = price_amount_micros;
                                        preferences.edit().putString("price_macro", price_amount_micros).apply();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Set on the first back press from the home tab. Either way the exit dialog appears: the first
     * time it is posted on a Handler with a 1 ms delay, later presses show it directly. It is
     * never reset in this instance.
     */
    boolean exitAttempted = false;

    /**
     * Maps back presses onto the tab structure. For four packages the course tab
     * (dietListFragment) is home; for all others newTrackHomeFragment is. Back on home opens the
     * exit dialog, back on certain secondary tabs jumps home, and anything else uses the default
     * back behaviour. Any exception, for example findItem returning null for an item onCreate
     * removed and isChecked then throwing, lands in the catch and performs the default back.
     */
    @Override
    public void onBackPressed() {

        try {
            Log.d("backitem", "inside top exitAttempeted : " + exitAttempted);
            // These four packages were given their own menus in onCreate, so their item ids differ
            // from the other branch.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                // Home is detected from either the bottom bar or the side menu, because only one
                // of them is visible, depending on isPhone.
                if ((bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.dietListFragment || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).isChecked()) && (exitAttempted==false)) {
                    Log.d("backitem", "inside first");
                    exitAttempted = true;
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showExitDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    try {
                        // A 1 ms delay defers the dialog until after this back event finishes
                        // dispatching.
                        new Handler().postDelayed(pendingRunnable,1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.articleRead || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.communityFragment || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newHome || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.settingsFragment2 || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.articleRead).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.communityFragment).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.settingsFragment2).isChecked()) {
                    Log.d("backitem", "inside second");
                    bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.dietListFragment);
                    navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).setChecked(true);
                    navController.navigate(couples.relationship.coach.advice.R.id.dietListFragment, null);
                } else if (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.dietListFragment || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).isChecked()) {
                    Log.d("backitem", "inside fourth");
                    try {
                        showExitDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("backitem", "inside third");
                    // Any other destination pops the back stack normally.
                    super.onBackPressed();
                }
            }
            else {
                // Other packages treat newTrackHomeFragment as home, with the same first-press
                // handling.
                if ((bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newTrackHomeFragment || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newTrackHomeFragment).isChecked()) && (exitAttempted == false)) {
                    Log.d("backitem", "inside first");
                    exitAttempted = true;
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showExitDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    try {
                        new Handler().postDelayed(pendingRunnable,1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (getPackageName().equals("baby.led.weaning.cookbook") && (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newHome || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.dietListFragment || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.babyLed || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.babyLed).isChecked())) {
                    Log.d("backitem", "inside second baby");
                    bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(couples.relationship.coach.advice.R.id.newTrackHomeFragment, null);
                } else if (navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.onBoardingMainActivity) != null && (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newHome || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.dietListFragment || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.onBoardingMainActivity || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.onBoardingMainActivity).isChecked())) {
                    Log.d("backitem", "inside second");
                    bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(couples.relationship.coach.advice.R.id.newTrackHomeFragment, null);
                } else if (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newHome || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.dietListFragment || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).isChecked()) {
                    Log.d("backitem", "inside second");
                    bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(couples.relationship.coach.advice.R.id.newTrackHomeFragment, null);
                } else if (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newTrackHomeFragment || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newTrackHomeFragment).isChecked()) {
                    Log.d("backitem", "inside fourth");
                    try {
                        showExitDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("backitem", "inside third");
                    super.onBackPressed();
                }
            }
        } catch (Exception e1) {
            // Default back also covers the case where bottomNav or navController was never
            // assigned.
            e1.printStackTrace();
            Log.d("backitem", "inside catch: " + e1.getMessage());
            super.onBackPressed();
        }
    }

    /**
     * Runs only for configuration changes the activity declares it handles itself; it re-inflates
     * the main layout and re-reads is_phone for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // setContentView replaces the whole view hierarchy with a freshly inflated layout.
            setContentView(couples.relationship.coach.advice.R.layout.activity_main_fragmented);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isPhone = getResources().getBoolean(couples.relationship.coach.advice.R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Startup runs in a fixed order. Theme, locale and night mode come before super.onCreate and
     * setContentView so the first inflation uses them. Then come the update check, purchase-state
     * bookkeeping, scheduled notifications, links in the intent data, choice of navigation view
     * and menu trimming, and the one-time offer. After those: billing, analytics and remote
     * fetches, routing of the link extra, and finally the premium dialog, splash or onboarding
     * decisions. Most steps have their own try, so one failure does not stop the rest, but later
     * steps assume bottomNav, navigationView and navController were set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // setTheme must precede super.onCreate, so the premium look comes from the cached
            // premiumapp flag rather than from billing, which is only queried later.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {
                setTheme(couples.relationship.coach.advice.R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String newlocale = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            Locale myLocale = new Locale(newlocale);
            // English skips applyLocale because applyLocale only ever switches away from English.
            if (!newlocale.equals("en")) {
                applyLocale(this, myLocale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // themeOfApp holds an AppCompatDelegate night-mode constant, defaulting to follow-system;
        // it is applied before super.onCreate so this activity is created in that mode.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("themeOfApp", androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
        super.onCreate(savedInstanceState);
        setContentView(couples.relationship.coach.advice.R.layout.activity_main_fragmented);

        try {
            // versionCode is the int version from the installed package; a mismatch with the
            // stored updateVersionCode triggers the Play Core update check.
            PackageInfo pInfo = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
            int verCode = pInfo.versionCode;
            int updateCheckVersion = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("updateVersionCode", 0);
            // Once startUpdateFlow has stored the current code, launches of that version skip the
            // check; until an update is actually offered, every launch checks.
            if (updateCheckVersion != verCode) {
                appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this);
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    startUpdateFlow(verCode, appUpdateInfo);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Cleared on every launch, so the flag set by settings applies only until the next
            // MainActivity creation.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumFromSettings", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

            // One-time split of existing users on the first run of this code. Users with none of
            // the four purchase flags get newAssistantParameter and the rest get
            // assistantNewPremium. makeOldUserPurchaseCheck is cleared first, so this never runs
            // again.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("makeOldUserPurchaseCheck", true)) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("makeOldUserPurchaseCheck", false).apply();
                // The four flags checked here, purchased, monthlySubscribed, sixMonthSubscribed
                // and ConsumablePremiumFullApp, are the same set that later decides premiumTaken
                // and the promotional screens.
                if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("newAssistantParameter", true).apply();
                } else {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("assistantNewPremium", true).apply();
                }

            }



        try {
            isPhone = getResources().getBoolean(couples.relationship.coach.advice.R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Ads initialization runs on a separate thread; the interstitial load request is
            // issued immediately from the main thread.
            new Thread(() -> initializeAds()).start();
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            Log.d("notifyreceive",getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("notifyreceive","abc"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            // The purchase date is stored as text in yyyy-MM-dd HH:mm:ss and parsed with the
            // default locale; an empty value means no consumable was ever bought and nothing
            // changes.
            String purchaseDateString = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("fullAppConsumablePurchaseDate", "");
            if (!purchaseDateString.equals("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date purchaseDate = sdf.parse(purchaseDateString);

                // A null parse result counts as time 0, making the difference huge and expiring
                // the grant.
                long purchaseTime = purchaseDate != null ? purchaseDate.getTime() : 0;
                long currentTime = System.currentTimeMillis();
                long difference = currentTime - purchaseTime;

                // Elapsed time is cut to whole days. Example: bought 6 days 23 hours ago gives 6,
                // so premium stays on; 7 days 1 minute gives 7, so ConsumablePremiumFullApp and
                // premiumapp are both turned off.
                long sevenDays = difference / (1000 * 60 * 60 * 24);
                long sevenDayTest = difference / 60000;

                // the consumable full-app purchase stays active for seven days
                if (sevenDays < 7) {
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", true).apply();
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumapp", true).apply();

                } else
                {
                    // premiumapp is cleared here too, so the theme check on the next launch drops
                    // the premium style.
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", false).apply();
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumapp", false).apply();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            // All three schedulers use preference guards, so calling them on every launch only
            // enqueues when their flags allow.
            scheduleNewPremiumNotification();
            schedulePremiumEveningNotification();
            scheduleStreakNotification();

            // premiumTaken is recomputed on every launch from the four purchase flags, after the
            // consumable expiry above has updated one of them.
            if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumTaken", false).apply();

            } else {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumTaken", true).apply();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Handles links in the intent data (a View-intent URI), which is separate from the link
        // extra routed later in onCreate.
        if (getIntent().getData() != null)
        {

            Uri uri = getIntent().getData();
            String path = uri.getPath();
            Log.d("deeplinkCheck", "host: " + uri.getHost() + " , path: " + uri.getPath());
            // Example for /promoOneTime: with a real count of 7, appOpenedtime becomes 1 and 7 is
            // parked in TempAppOpenedtime. The restarted onCreate increments the count to 2, which
            // passes the below-3 offer test, and then restores 7 from the parked value.
            if (path != null && path.equals("/promoOneTime")) {
                Log.d("deeplinkCheck", "deeplink path matches: ");

                // The parked count defaults to 1 when none was stored, so a fresh install still
                // restores a non-zero value.
                int mPrevData = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 1);
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("appOpenedtime", 1).apply();
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("TempAppOpenedtime", mPrevData).apply();
                // The new intent carries no data, so the restarted instance does not take this
                // branch again.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("fromPromoOneTime", true);
                startActivity(intent);
                finish();
                return; // the restarted activity counts this launch and shows the offer
            } else if (path != null && path.equals("/privacyPage")) {
                Log.d("deeplinkCheck", "deeplink path matches: ");
                // Privacy opens on top of this activity, and onCreate continues setting up
                // underneath it.
                Intent intent = new Intent(this, PrivacyAndTerms.class);
                intent.putExtra("privacy", "privacy");
                startActivity(intent);
            }

        }
        Log.d("deeplinkCheck", "appOpenedtime " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));


        try {
            // Set by the free onboarding when it hands over to this screen; appOpened is only ever
            // raised here.
            boolean enterFreeOnboarding = getIntent().getBooleanExtra("enterFreeOnboarding", false);
            if (enterFreeOnboarding) {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            boolean fromEnterPremiumIntro = getIntent().getBooleanExtra("fromEnterPremiumIntro", false);
            if (fromEnterPremiumIntro) {
                try {
                    Bundle params = new Bundle();
                    // This analytics language is the device default, not the saved languageset
                    // used by most other events.
                    params.putString("language", Locale.getDefault().getLanguage());
                    params.putString("fromEnterPremium", "Intro");

                    FirebaseAnalytics.getInstance(this).logEvent("NotificationfromPremium", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("enterintroPage", "fromEnterPremiumIntro");
            }
            boolean fromEnterPremiumHome = getIntent().getBooleanExtra("fromEnterPremiumHome", false);
            if (fromEnterPremiumHome) {
                try {
                    Bundle params = new Bundle();
                    params.putString("language", Locale.getDefault().getLanguage());
                    params.putString("fromEnterPremium", "Home");

                    FirebaseAnalytics.getInstance(this).logEvent("NotificationfromPremium", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("enterintroPage", "fromEnterPremiumHome");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Cancels any pending work tagged NotBuyLastPageIntro, NotBuyLastPageHome or
            // notEnterLastPage; cancelling a tag with no work does nothing.
            androidx.work.WorkManager mWorkManager = androidx.work.WorkManager.getInstance(this);
            mWorkManager.cancelAllWorkByTag("NotBuyLastPageIntro");
            mWorkManager.cancelAllWorkByTag("NotBuyLastPageHome");
            mWorkManager.cancelAllWorkByTag("notEnterLastPage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Looks up the controller of the nav host in the content view set above; it throws if
            // the layout lacks that id.
            navController = Navigation.findNavController(this, couples.relationship.coach.advice.R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("isphone", "" + getResources().getBoolean(couples.relationship.coach.advice.R.bool.is_phone));
        // The drawer is wired only for non-phone layouts, where the side navigation view is used.
        if (!isPhone) {
            drawerLayout = (DrawerLayout) findViewById(couples.relationship.coach.advice.R.id.drawer_layout);
            // With a null toolbar, the toggle works with the activity's action bar.
            drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout,null
                    , couples.relationship.coach.advice.R.string.navigation_drawer_open, couples.relationship.coach.advice.R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

        try {
            // For packages outside the listed ones, a 0–2 draw picks the menu. 0 (about one launch
            // in three) gives non-purchasers a regular menu; 1 or 2 gives the premium-entry menu
            // nav_view_premium. Listed packages keep 0 and always get their regular menu.
            int premium_limit_showing_rate =0;
            if(!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")
            && !getPackageName().equals("baby.led.weaning.cookbook") && !getPackageName().equals("learn.all.anime.drawing") && !getPackageName().equals("com.ixnonor.hairstyles") && !getPackageName().equals("men.hairstyle.haircut") && !getPackageName().equals("beauty.skin.care.app"))
            {
                Random random = new Random();
                premium_limit_showing_rate = random.nextInt(3);
            }

            // non-premium users sometimes get the navigation with the premium entry
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false) || premium_limit_showing_rate == 0) {
                // These four packages use course-first menus. Community is removed unless
                // showNewAndHot, cached from the splash reply, is true.
                if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                    try {
                        bottomNav = (BottomNavigationView) findViewById(couples.relationship.coach.advice.R.id.nav_view_athul);
                        navigationView = (NavigationView) findViewById(couples.relationship.coach.advice.R.id.navigation_view_athul);

                        if (isPhone) {
                            bottomNav.setVisibility(View.VISIBLE);
                            // The item is removed from the visible view only; the hidden view
                            // keeps it, and onBackPressed reading it from there is unaffected.
                            if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false))
                                bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.communityFragment);
                        } else {
                            navigationView.setVisibility(View.VISIBLE);
                            if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false))
                                navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.communityFragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }  else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                    bottomNav = (BottomNavigationView) findViewById(couples.relationship.coach.advice.R.id.nav_view_baby);
                    navigationView = (NavigationView) findViewById(couples.relationship.coach.advice.R.id.navigation_view_baby);

                    if (isPhone) {
                        bottomNav.setVisibility(View.VISIBLE);
                    } else {
                        navigationView.setVisibility(View.VISIBLE);
                    }

                    // The babyLed tab exists only for English; other languages lose it.
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                        if (isPhone) {
                            bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.babyLed);
                        } else {
                            navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.babyLed);
                        }
                    }

                    // As with the other menus, community depends on the cached showNewAndHot flag,
                    // which defaults to false.
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if (isPhone) {
                            bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.communityFragment);
                        } else {
                            navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.communityFragment);
                        }
                    }

                    Log.d("fwefwea", "babyled view");
                }
                else if (getPackageName().equals("learn.all.anime.drawing") || getPackageName().equals("beauty.skin.care.app") || getPackageName().equals("com.ixnonor.hairstyles") || getPackageName().equals("men.hairstyle.haircut")) {
                    bottomNav = (BottomNavigationView) findViewById(couples.relationship.coach.advice.R.id.nav_view_sparkle);
                    navigationView = (NavigationView) findViewById(couples.relationship.coach.advice.R.id.navigation_view_sparkle);
                    if(isPhone)
                    {
                        bottomNav.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        navigationView.setVisibility(View.VISIBLE);
                    }
                    Log.d("itemName","bottom navigation view");
                    Log.d("fwefwea", "babyled view");
                } else {
                    // Every other package uses the keto menus.
                    bottomNav = (BottomNavigationView) findViewById(couples.relationship.coach.advice.R.id.nav_view_keto);
                    navigationView = (NavigationView) findViewById(couples.relationship.coach.advice.R.id.navigation_view_keto);

                    if (isPhone) {
                        bottomNav.setVisibility(View.VISIBLE);
                    } else {
                        navigationView.setVisibility(View.VISIBLE);
                    }
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if (isPhone) {
                            bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.communityFragment);
                        } else {
                            navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.communityFragment);
                        }
                    }
                    Log.d("fwefwea", "keto view");
                }


                // Hides the default view so only the chosen menu shows; the repeated community
                // removal has no effect when the item is already gone.
                try {
                    if (isPhone) {
                        findViewById(couples.relationship.coach.advice.R.id.nav_view).setVisibility(View.GONE);
                    } else {
                        findViewById(couples.relationship.coach.advice.R.id.navigation_view).setVisibility(View.GONE);
                    }


                    // The same showNewAndHot rule again, covering the sparkle menus, which the
                    // branch above does not trim.
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if (isPhone) {
                            bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.communityFragment);
                        } else {
                            navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.communityFragment);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The premium-entry menus for non-purchasers who lost the draw; the keto and
                // default views are hidden so they do not overlap.
                bottomNav = (BottomNavigationView) findViewById(couples.relationship.coach.advice.R.id.nav_view_premium);
                navigationView = (NavigationView) findViewById(couples.relationship.coach.advice.R.id.navigation_view_premium);
                Log.d("fwefwea", "when premium isPhone: " + isPhone);

                if (isPhone) {
                    bottomNav.setVisibility(View.VISIBLE);
                } else {
                    navigationView.setVisibility(View.VISIBLE);
                }
                // Only one of each pair is hidden, matching the device class chosen by isPhone.
                try {
                    if (isPhone) {
                        findViewById(couples.relationship.coach.advice.R.id.nav_view_keto).setVisibility(View.GONE);
                        findViewById(couples.relationship.coach.advice.R.id.nav_view).setVisibility(View.GONE);
                    } else {
                        findViewById(couples.relationship.coach.advice.R.id.navigation_view_keto).setVisibility(View.GONE);
                        findViewById(couples.relationship.coach.advice.R.id.navigation_view).setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // Runs once bottomNav and navigationView point at the chosen menus; it sits inside this
        // try, so a failed lookup above also skips it.
        setupNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Search stays only for three packages here; mShowSearch below can remove it again for
            // those.
            if (!getPackageName().equals("com.ixnonor.beautyvideos") && !getPackageName().equals("com.ixnonor.crafts") && !getPackageName().equals("com.ixnonor.hairstyles")) {
                if (isPhone) {
                    bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.searchFragment2);
                } else {
                    navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.searchFragment2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Picks the start tab. The four course-first packages open the course tab and drop the
            // tracking home, and the baby package opens babyLed. For the rest the course tab is
            // removed when courseLangs does not contain the saved language code. That is a
            // substring test: with courseLangs "en,es,fr" the tab stays for es, and an empty
            // courseLangs removes it for every language.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.dietListFragment);

                navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).setChecked(true);

                if (isPhone) {
                    bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.newTrackHomeFragment);
                } else {
                    navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.newTrackHomeFragment);
                }
                // The bar and menu selection above only change the highlight; this call actually
                // moves the nav host to the course destination.
                navController.navigate(couples.relationship.coach.advice.R.id.dietListFragment, null);
            } else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                Log.d("fwefwea", "babyled");
                bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.babyLed);
                navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.babyLed).setChecked(true);
                navController.navigate(couples.relationship.coach.advice.R.id.babyLed, null);
            }
            else if(!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseLangs","").contains(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en")))
            {
                // courseLangs is written by fetchAppLanguages, so a language newly added remotely
                // shows the course tab from the next launch.
                if (isPhone) {
                    bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.dietListFragment);
                } else {
                    navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.dietListFragment);
                }
            }

            Log.d("OpeningPage",""+getIntent().getBooleanExtra("showCalorieTracker", false));
            // Opens the AI screen on top of this one when asked; the main screen still finishes
            // setting up underneath.
            if(getIntent().getBooleanExtra("showCalorieTracker", false))
            {
                try {
                    Log.d("OpeningPage","main actviity");
                    Intent intent = new Intent(MainActivity.this, NewAIActivity.class);
                    intent.putExtra("openAIPage", true);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Logs reaching the main screen on every onCreate, restarts included.
            AppEventsLogger.newLogger(this).logEvent("Reached_Mainactivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isEnglish compares the saved language code exactly with "en".
        boolean isEnglish = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en");
        boolean mShowSearch = isEnglish && !(getPackageName().equals("com.recipes.cookingvideos") || getPackageName().equals("learn.instruments.free") || getPackageName().equals("korean.skin.care.face.routine") || getPackageName().equals("rstream.scarf.hijabs") || getPackageName().equals("learn.languages.free") || getPackageName().equals("songs.music.videos.stream") || getPackageName().equals("live.stream.games.esports") || getPackageName().equals("gameplay.guides.reviews.tips") || getPackageName().equals("sing.songs.learn.singing") || getPackageName().equals("violin.learning.lessons.beginners") || getPackageName().equals("comics.manga.reviews.toon") || getPackageName().equals("men.grooming.tips.skincare") || getPackageName().equals("manga.comics.music.toon") || getPackageName().equals("speak.spanish.learning.apps") || getPackageName().equals("learn.drawing.tattoos") || getPackageName().equals("outfit.planner.ideas.fashion") || getPackageName().equals("short.hairstyles.steps") || getPackageName().equals("diy.recycled.craft.ideas") || getPackageName().equals("cocktails.mixed.drinks") || getPackageName().equals("com.ixnonor.travel") || getPackageName().equals("watch.memes.funny.videos") || getPackageName().equals("book.summaries.read.novel") || getPackageName().equals("draw.anime.girl.ideas") || getPackageName().equals("car.racing.videos.bike") || getPackageName().equals("learn.draw.princess.step") || getPackageName().equals("speak.learn.french.apps") || getPackageName().equals("guided.meditation.for.work") || getPackageName().equals("app.guided.meditation.focus") || getPackageName().equals("com.ixnonor.booksummaries") || getPackageName().equals("speak.learn.korean.apps") || getPackageName().equals("ketorecipes.vegetarian") || getPackageName().equals("learn.magic.tricks") || getPackageName().equals("learn.japanese.language.speak") || getPackageName().equals("salad.recipes.weightloss") || getPackageName().equals("yoga.weightloss.workout") || getPackageName().equals("funny.animal.videos") || getPackageName().equals("healthy.recipes.mealplans") || getPackageName().equals("jump.rope.training") || getPackageName().equals("kitty.funny.cat.videos") || getPackageName().equals("dance.weightloss.workout") || getPackageName().equals("learn.english.speaking.today") || getPackageName().equals("tasty.cake.recipe.book") || getPackageName().equals("dance.workouts.cardio.aerobic") || getPackageName().equals("low.carb.weightloss.plan") || getPackageName().equals("aerobics.workout.weightloss") || getPackageName().equals("workout.for.women.female.fitness") || getPackageName().equals("com.ixnonor.crockpotrecipes") || getPackageName().equals("home.diy.idea") || getPackageName().equals("easyworkout.workoutforwomen.homegym.beginnerexercise") || getPackageName().equals("summaries.self.help.books") || getPackageName().equals("comics.toon.superheros.daily") || getPackageName().equals("draw.glow.mandalas") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("com.ixnonor.lifehacks"));

        // Search stays only for English users of packages not in the long list above; everyone
        // else loses search, and the articles tab too, unless the switch below finds an exception.
        if (!mShowSearch) {
            try {
                if (isPhone) {
                    bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.searchFragment2);
                } else {
                    navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.searchFragment2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Defaults to removing articles; only the package and language pairs in the switch
                // keep them.
                boolean keepArticles = false;
                // articles are kept only for these packages in the listed languages
                switch (getPackageName()) {
                    case "com.ixnonor.ketorecipes":
                        // Language codes are compared exactly, so a regional value such as "es-MX"
                        // would not match "es".
                        keepArticles = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar")
                                || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ru")
                                || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr")
                                || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("es")
                                || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("pl");
                        break;
                    case "learn.all.anime.drawing":
                        keepArticles = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar")
                                || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("th")
                                || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr");
                        break;
                }
                // Removal applies to whichever navigation view is visible.
                if (!keepArticles) {
                    if (isPhone) {
                        bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.articleRead);
                    } else {
                        navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.articleRead);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The grouping tab stays only when the cached groupingDatas JSON has home.groups with
            // at least one entry. No data, a missing key or an empty array removes it, while
            // malformed JSON throws before any removal and leaves the tab in place.
            if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("groupingDatas","").equals("")) {
                JSONObject jsonObject = new JSONObject(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("groupingDatas",""));
                if (jsonObject.has("home")) {
                    JSONObject jsonObjectHome = jsonObject.getJSONObject("home");
                    if (jsonObjectHome.has("groups")) {
                        // An array of length 0 counts the same as a missing one.
                        if (jsonObjectHome.getJSONArray("groups").length() <= 0) {
                            if (isPhone) {
                                bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.groupingFragment);
                            } else {
                                navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.groupingFragment);
                            }
                        }
                    } else {
                        if (isPhone) {
                            bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.groupingFragment);
                        } else {
                            navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.groupingFragment);
                        }
                    }
                } else {
                    if (isPhone) {
                        bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.groupingFragment);
                    } else {
                        navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.groupingFragment);
                    }
                }
            } else {
                if (isPhone) {
                    bottomNav.getMenu().removeItem(couples.relationship.coach.advice.R.id.groupingFragment);
                } else {
                    navigationView.getMenu().removeItem(couples.relationship.coach.advice.R.id.groupingFragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        appgroups.GroupsCache.refresh(this);
        // A course selection returns to this screen with the course tab selected and navigated.
        if (getIntent().getBooleanExtra("fromCourseSelect", false)) {
            bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.dietListFragment);
            navController.navigate(couples.relationship.coach.advice.R.id.dietListFragment, null);
            navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).setChecked(true);
            navController.navigate(couples.relationship.coach.advice.R.id.dietListFragment, null);
            Log.d("afawefaw", "inside bottom");
        }

        try {
            // Any of these three extras raises the static showIntroFlow, so the offer is
            // reconsidered even after an earlier creation lowered it.
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                showIntroFlow = true;
            }
            if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                showIntroFlow = true;
            }
            if (getIntent().getBooleanExtra("fromPromoOneTime", false)) {
                showIntroFlow = true;
            }


            // appOpenedtime counts every onCreate, restarts included; the incremented value drives
            // the one-time offer, the premium dialog, the splash gate and the onboarding below.
            int prevData = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0);
            int currentData = prevData + 1;
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("appOpenedtime", currentData).apply();
            // The offer needs showIntroFlow, a connection, the cached introductoryshow flag and
            // premiumapp false; introductoryshow comes from an earlier fetchAppLanguages reply.
            if (showIntroFlow && isNetworkAvailable(this) && getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("introductoryshow", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {

                Log.d("calendartime", "morning data is " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) + " the data : " + getResources().getString(couples.relationship.coach.advice.R.string.premium_discount));
                // Passed to the offer setup. It restarts MainActivity in a cleared task and, in
                // finally, finishes the instance that created it, even if the start fails.
                com.aravind.onetimepurchase.OneTimePurchaseCallbacks.HomeListener homeCallback = new com.aravind.onetimepurchase.OneTimePurchaseCallbacks.HomeListener() {
                    @Override
                    public void onOpenHome(Context context) {
                        try {
                            Intent i = new Intent(context, MainActivity.class);
                            // CLEAR_TASK with NEW_TASK removes every activity in the task,
                            // including the offer screen, before the new main screen starts.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            finish();
                        }
                    }
                };

                // Scheduling hook handed to the offer setup. It sets a daily repeating alarm
                // broadcast to sendNotification, but only when notification permission is already
                // granted.
                PremiumOneTime.NotificationListener oneTimeListener = new PremiumOneTime.NotificationListener() {
                    @Override
                    public void onScheduleNotification() {
                        try {
                            Log.d("calendartime", "sendOneTimeNotification is inside listener ");
                            // Below API 33 this permission is not a runtime permission and reports
                            // granted when declared in the manifest.
                            if (androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {


                                Calendar firingCal = Calendar.getInstance();

                                long intendedTime = firingCal.getTimeInMillis();


                                Log.d("calendartime", "morning " + firingCal.getTimeInMillis() + " , " + firingCal.getTime());

                                Intent intent = new Intent(MainActivity.this, sendNotification.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // A fixed request code with FLAG_UPDATE_CURRENT reuses one
                                // PendingIntent, and FLAG_IMMUTABLE is required from API 31.
                                // Setting an alarm with an equal PendingIntent replaces the
                                // earlier alarm instead of adding another.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 106, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                // RTC_WAKEUP at the current time fires almost at once and then
                                // about daily; from API 19 setRepeating is inexact, so each firing
                                // can drift.
                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, intendedTime, AlarmManager.INTERVAL_DAY, pendingIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };


                // The count was incremented above, so launches counted 1 and 2, and the fifth,
                // qualify; 3, 4 and 6 or more do not.
                try {
                    // the one-time offer is shown on the first launches and on the fifth
                    if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) < 3 || getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) == 5 ){
                        // Logs the count that passed the check.
                        Log.d("deeplinkCheck", "fromPromoOneTime- ontop appOpenedTime " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));


                        // Registers the scheduling hook and the home callback before the offer
                        // screen starts, so the screen can call them.
                        new com.aravind.onetimepurchase.OneTimePurchaseManager().setup(getPackageName(), oneTimeListener, this, homeCallback);

                        // The packageId extra is a fixed literal string, not this app's package
                        // name.
                        Intent intent2 = new Intent(this, PremiumOneTime.class);
                        intent2.putExtra("packageId", "keto.weightloss.diet.plan");
                        if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                            intent2.putExtra("fromOneTimeNotifiacation", true);
                        }
                        if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                            intent2.putExtra("fromOneTimeArticle", true);
                        }
                        startActivity(intent2);
                        try {
                            Bundle params;
                            params = new Bundle();
                            params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(this).logEvent("oneTimeNotificationOpened", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores the real count parked by the /promoOneTime branch once the offer decision is
        // made; 0 means nothing is parked.
        if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("TempAppOpenedtime", 0) != 0){
            Log.d("deeplinkCheck", "fromPromoOneTime- appOpenedTime " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));
            int previousData = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("TempAppOpenedtime", 1);
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("appOpenedtime", previousData).apply();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("TempAppOpenedtime", 0).apply();
        }
        try {
            // Once introductoryshow is cached, later creations in this process skip the offer
            // unless an intent extra raises showIntroFlow again.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                showIntroFlow = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentPackageName = getPackageName();
        try {
            // The link extra is routed later in onCreate, after billing and analytics are set up.
            if (getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");
            }
            Log.d("shareitems", deepLink + " is link ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("tag")) {
                getIntent().getStringExtra("tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // First assignment of the preferences field; the methods called from here on, and the
            // callbacks they start, rely on it.
            preferences = getSharedPreferences(currentPackageName, MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // enablePendingPurchases is required by the billing library before connecting, and
            // this activity is registered as the purchases-updated listener.
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    // 0 is BillingResponseCode.OK. Only a successful setup restores purchases and
                    // loads the premium price; onBillingServiceDisconnected has an empty body.
                    if (billingResult.getResponseCode() == 0) {

                        try {
                            refreshPurchases(MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            queryPremiumPrice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Channels are created before the permission request, so they exist before any
            // notification is posted.
            createNotificationChannels();
            // Android 13+ asks for the notification grant once, and again after Settings turns notifications back on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("NotifyPermissionAsked", false)) {
                // NotifyPermissionAsked is written before launching, so this block asks at most
                // once while the preference is kept, whatever the user answers.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("NotifyPermissionAsked", true).apply();
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Stays null if the application is not an AnalyticsApplication; AppConfig receives
        // whatever was obtained.
        com.google.android.gms.analytics.Tracker tracker = null;
        try {
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            tracker = application.getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (analyticsHelper == null) {
                // Built only when null; every later fetch in onCreate reads its URL parameters or
                // HTTP client from this object.
                analyticsHelper = new AppConfig(this, tracker,analytics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Initialisation runs before the fetches below so their URL parameters are available.
            analyticsHelper.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Needs analyticsHelper for its URL; its results are written asynchronously and read
            // on later launches.
            fetchAppLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Also receives analyticsHelper, so it must follow the initialisation above.
            com.ixnonor.crafts.fragment.HomeBannerFragment.loadSearchNames(this, analyticsHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // With a connection, the course list is fetched on first run (no cached
            // courseVisibility) and after that at most once per calendar day using the
            // CourseVisibleSeed date string. The seed is written before the request, so a failed
            // fetch waits until the next day.
            if(isNetworkAvailable(this)) {
            if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseVisibility", "").equals("")) {
                Date currentDate = Calendar.getInstance().getTime();
                String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentDate);
                String dateStoredStr = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("CourseVisibleSeed", "");
                // Date strings are compared as text in the default-locale dd-MMM-yyyy format.
                if (!dateStoredStr.equals(today)) {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("CourseVisibleSeed", today).apply();
                    fetchCourseList();
                }
            } else {
                fetchCourseList();
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            // The aerobics language list is fetched only for this one package name.
            if (isNetworkAvailable(this) && getPackageName().equals("learn.dance.move.step")) {
                fetchAerobicLanguages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Runs only while subscribed is false: it joins the all, apppromotion,
            // package_language, sim_ plus country and topicId topics, records the package_language
            // topic, and leaves the bare package topic. Example: package x.y with languageset fr
            // joins x.y_fr. A later language change does not resubscribe here, because subscribed
            // stays true.
            if (!preferences.getBoolean("subscribed", false)) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + preferences.getString("languageset", "en"));
                preferences.edit().putString("subscribedTopic", getPackageName() + "_" + preferences.getString("languageset", "en")).apply();
                // Leaves the topic named after the bare package, so only the language-suffixed
                // topic is kept for this package.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(currentPackageName);
                // The country topic uses AppConfig.countryCode as it stands after initialize.
                String simId = "sim_" + AppConfig.countryCode;
                FirebaseMessaging.getInstance().subscribeToTopic(simId);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("subscribed", true);
                editor.apply();
                // The subscribed flag is saved before this last subscription, so it is not retried
                // if it throws.
                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(AppConfig.topicId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Direct call that runs alongside the one in the billing setup callback, so
            // checkPurchases can run twice in one launch.
            checkPurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppConfig.trackEvent("Main Activity", "started", "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String tag = "";
        String category = "";
        String home = "";
        try {
            // Read but not used further in this method.
            home = getIntent().getStringExtra("home");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Routes the link extra by substring in this order: /articles, /courses/, /homePage,
            // /PageArticle, /fullAppConsumable, /article/, /hotAndNew, then any other
            // deeplinks.example link, then the web openurl2 form. These first markers are not tied
            // to a host, so any link containing /homePage, for example, selects the home tab.
            if (deepLink != null && deepLink.contains("/articles")) {
                openArticlePage("",true);
                try {

                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("notificationArticlesOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else  if (deepLink != null && deepLink.contains("/courses/")) {

                // Course links open the course tab only when courseLangs contains the saved
                // language code; otherwise they land on the tracking home.
                boolean courseLangsVisibility = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseLangs","").contains(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
               if (courseLangsVisibility){
                   bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.dietListFragment);
                   navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).setChecked(true);
                   navController.navigate(couples.relationship.coach.advice.R.id.dietListFragment, null);

                   try {

                       Bundle params = new Bundle();
                       params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                       FirebaseAnalytics.getInstance(this).logEvent("notificationCourseOpened", params);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
               else {
                   bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.newTrackHomeFragment);
                   navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newTrackHomeFragment).setChecked(true);
                   navController.navigate(couples.relationship.coach.advice.R.id.newTrackHomeFragment, null);
                   try {
                       Bundle params = new Bundle();
                       params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                       FirebaseAnalytics.getInstance(this).logEvent("notificationHomePageOpened", params);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
            }
            else if (deepLink != null && deepLink.contains("/homePage")) {

                // Selecting the item, checking it in the side menu and navigating keeps both views
                // and the nav host on the same tab.
                bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.newTrackHomeFragment);
                navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newTrackHomeFragment).setChecked(true);
                navController.navigate(couples.relationship.coach.advice.R.id.newTrackHomeFragment, null);

                try {
                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("notificationHomePageOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (deepLink != null && deepLink.contains("/PageArticle")) {

                // Opens the articles tab; this link also suppresses the premium onboarding at the
                // end of onCreate.
                bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.articleRead);
                navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.articleRead).setChecked(true);
                navController.navigate(couples.relationship.coach.advice.R.id.articleRead, null);

                try {
                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("notificationArticlPageOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (deepLink != null && deepLink.contains("/fullAppConsumable")) {


                 // showPremiumDialog shows nothing until a premium price has been loaded into
                 // AppConfig.
                 showPremiumDialog();

                try {
                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("fullAppConsumableDeeplink", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else  if (deepLink != null && deepLink.contains("/article/")) {

               // id stays empty when the split finds nothing after "article/".
               String id="";
               try {
                   // Everything after the first "article/" becomes the id, so article/123 gives
                   // 123; a link ending in article/ yields one part, the index throws, and the
                   // article list opens instead.
                   id = deepLink.split("article/")[1];
               }
               catch (Exception e)
               {
                   e.printStackTrace();
               }
               if (id != null && !id.isEmpty()){
                   openArticlePage(id, true);
               }
               else {
                   openArticlePage("", true);
               }
                try {

                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("notificationArticleOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (deepLink != null && deepLink.contains("/hotAndNew")) {


                try {
                    // Opens the community screen on top of the main screen.
                    Intent intent = new Intent(this, CommunityActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if (deepLink != null && !deepLink.isEmpty() && deepLink.contains("deeplinks.example")) {

                // The text after /tags/, /category/ or /video/ is URL-decoded and used whole,
                // including any later path or query. Example: .../tags/easy%20knits opens the tag
                // list "easy knits" with isTag true.
                if (deepLink.contains("/tags")) {

                    // A link ending in /tags with no slash after it makes [1] throw, and the outer
                    // catch ends routing for this launch.
                    tag = URLDecoder.decode(deepLink.split("/tags/")[1]);
                    showAdThenOpenItem(tag, tag, true, true);
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(this).logEvent("notificationTagsOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (deepLink.contains("/category")) {
                    // Categories open with isTag false and go through the same interstitial gate
                    // as tags.
                    category = URLDecoder.decode(deepLink.split("/category/")[1]);
                    showAdThenOpenItem(category, category, false, true);

                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(this).logEvent("notificationCategoryOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (deepLink.contains("/video")) {
                    // Only the code is set on the article, so the title and channel extras carry
                    // whatever Article2 returns by default.
                    String code = URLDecoder.decode(deepLink.split("/video/")[1]);
                    try {
                        Article2 a = new Article2();
                        a.setCode(code);
                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        intent.putExtra("playerfragment", true);
                        intent.putExtra("code", a.getCode());
                        intent.putExtra("title", a.getTitle());
                        intent.putExtra("channel", a.getChannel());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any other app-host link goes to handleDeepLink with "push" as its topic
                    // title.
                    handleDeepLink(deepLink, "push", MainActivity.this);

                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(this).logEvent("notificationDeeplinkOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            else if (deepLink != null && deepLink.contains("http://recipes.example/openurl2/")) {
                // The web openurl2 form is reached only when the link never mentioned
                // deeplinks.example; handleDeepLink rewrites its prefix first.
                handleDeepLink(deepLink,"",MainActivity.this);

                try {

                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("notificationDeeplinkOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Logged only.
        Log.d("total_appload", getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("total_appload", 1) + "");

        // Skipped for one-time-notification launches, for a launch counted 2, and whenever a link
        // extra was given. Otherwise non-purchasers get the premium dialog on every third launch
        // while showSevenDayFullAppConsumable is on, and everyone else may get the splash message.
        // Example: counts 3, 6 and 9 give the premium dialog; 4, 5 and 7 the splash.
        if (!getIntent().getBooleanExtra("fromOneTimeNotifiacation", false) && getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) != 2 && (deepLink == null || deepLink.isEmpty())) {

            // showSevenDayFullAppConsumable defaults to true, so the dialog rhythm applies until
            // that flag is stored false.
            if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                    && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                    && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false) && (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 1) % 3 == 0) && getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showSevenDayFullAppConsumable", true)) {
                try {

                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("fullAppPopupShowed", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A launch that picks the premium dialog does not request the splash, leaving
                // splashShown false for a later creation.
                showPremiumDialog();
            } else{
                // Which tabs count as home differs per package: the baby package accepts newHome
                // or babyLed, the four course-first packages newHome or dietListFragment, and all
                // others only newHome. If another tab is selected, splashShown stays false and a
                // later creation can still try.
                try {
                    // the splash message is loaded once, and only while a home page is selected
                    switch (getPackageName()) {
                        case "baby.led.weaning.cookbook": {
                            // execute runs the task on AsyncTask's serial executor; splashShown is
                            // set right after, before the reply arrives.
                            if (!splashShown && (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newHome || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.babyLed || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.babyLed).isChecked())) {
                                new SplashTask().execute();
                                splashShown = true;
                            }
                            break;
                        }
                        case "academy.learn.piano":
                        case "learn.crafts.diy.arts":
                        case "meditate.sleep.relax.app":
                        case "animedrawing.tutorial.stepbystep": {
                            // These four packages start on the course tab, so dietListFragment
                            // counts as home for them.
                            if (!splashShown && (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newHome || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.dietListFragment || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).isChecked())) {
                                new SplashTask().execute();
                                splashShown = true;
                            }
                            break;
                        }
                        default:
                            // Either view may carry the selection, depending on isPhone.
                            if (!splashShown && (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newHome || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).isChecked())) {
                                new SplashTask().execute();
                                splashShown = true;
                            }
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } else {
            Log.d("notshowingsplash", "true " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));
        }


        try {
            // Stays empty unless the intent names the card that opened this screen.
            String buyFrom = "";
            if(getIntent().getStringExtra("fromCardView") != null) {
                buyFrom= getIntent().getStringExtra("fromCardView");
            }
            // Opens the premium onboarding for non-purchasers on even launch counts above 2 (4, 6,
            // 8…) or when the intent arrived with fromCardView set to fromCardNotifyPremium,
            // unless the link extra targets /PageArticle. It can run in the same onCreate as the
            // premium dialog: a count of 6 passes both the % 3 and the % 2 test.
            if(((getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) > 2
                    && getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) % 2 == 0)
            || (buyFrom.equals("fromCardNotifyPremium")))
                    && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) &&
                    !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                    && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                    && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
                     && !this.deepLink.contains("/PageArticle")){


                // getSimCountryIso returns a lowercase two-letter code, or an empty string when
                // there is no SIM.
                String simCountryIso = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();
                Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);

                // The list is written as "code, code, …", so a contains test on a two-letter code
                // matches exactly the listed countries.
                if (!simCountryIso.isEmpty() && ("us, fr, de, gb, pl, it, nl, ch, ca, au, be, in, es, br, mx, jp, ro").contains(simCountryIso)) {
                    Random rand = new Random();
                    // In the listed countries each of the three source and extra pairings is
                    // chosen with probability one in three.
                    int randNum = rand.nextInt(3);
                    if(randNum == 0)
                    {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                        intent.putExtra("fromCardView", "fromCardRibson");
                    }
                    else if(randNum == 1){
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromNotifyPremium").apply();
                        intent.putExtra("fromCardView", "fromCardNotifyPremium");
                    }
                    else {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                        intent.putExtra("fromCardView", "fromCardView");
                    }
                } else {
                    Random rand = new Random();
                    // Elsewhere a 0–4 draw decides: 0 gives the same extra as the listed
                    // countries' first case, 1 gives PremiumBuyFromNotifyPremium with
                    // fromCardView, and 2–4, three chances in five, give PremiumBuyFromOpenApp
                    // with fromCardNotifyPremium.
                    int rand5 = rand.nextInt(5);
                    if(rand5 == 0) {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                        intent.putExtra("fromCardView", "fromCardRibson");
                    }
                    else if(rand5 != 1){
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                        intent.putExtra("fromCardView", "fromCardNotifyPremium");
                    }
                    else {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromNotifyPremium").apply();
                        intent.putExtra("fromCardView", "fromCardView");
                    }

                }
                // PremiumBuyFrom is saved before the start, so the onboarding screen can read
                // which variant opened it.
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports whether the active network is connected. It starts from true, so if the check itself
     * throws, the device counts as online.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean res = true;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network, as in airplane mode, gives false.
            res = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Requests one interstitial using the interstitial_ad_id resource unless the static flag says
     * one is already loaded. Success stores it on this instance and raises the flag; failure
     * clears both, so a later call retries.
     */
    public void loadInterstitialAd() {
        try {

            // Because the flag is static, a recreated activity skips the request and keeps a null
            // interstitialAd unless setInterstitialAd provides one.
            if (!interstitialLoaded) {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .build();

                com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getResources().getString(couples.relationship.coach.advice.R.string.interstitial_ad_id), adRequest,
                        new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("showads", loadAdError.toString());


                                // Clearing the instance field makes showAdThenOpenItem take the
                                // no-ad path.
                                interstitialAd = null;
                                interstitialLoaded = false;
                            }

                            @Override
                            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                                // MainActivity.this is needed because the callback parameter hides
                                // the field of the same name.
                                MainActivity.this.interstitialAd = interstitialAd;
                                interstitialLoaded = true;
                                Log.i("showads", "onAdLoaded");

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the splash URL off the main thread, then in onPostExecute fetches it with Ion. From
     * the reply it picks the first message not yet clicked, or one flagged unlimited, and stores
     * the showAds, showAssistant and showNewAndHot flags. If a message qualifies, it shows a
     * dialog once that message's image has loaded. doInBackground runs on a background thread;
     * onPostExecute and the Ion callback run on the main thread.
     */
    public class SplashTask extends AsyncTask<Void, Void, Void> {
        /**
         * Fields of the chosen message. They stay empty when nothing is chosen, and later checks
         * read these empty defaults.
         */
        String mMessage = "";
        String mType = "";
        String mUrl = "";
        String mFragment = "";
        String mImage = "";
        String mButton = "";
        /**
         * Assigned "0" when a message is read.
         */
        String mViewGone = "0";
        /**
         * Set true only when the chosen message is new or unlimited; false makes the callback
         * return without a dialog.
         */
        Boolean mShowDialogMessage = false;
        String url = "";

        SplashTask() {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... v) {

            // A failure while building leaves url incomplete or empty, and the catch has an empty
            // body.
            try {
                url = "https://splash.example/splash.php" + analyticsHelper.getUrlParameters(getApplicationContext());
                url += "&apppage=home";
                // pass=1 goes only on the very first request; firstAppLaunch is cleared at once,
                // so no later request carries it while the preference is kept.
                if (preferences.getBoolean("firstAppLaunch", true)) {
                    url += "&pass=1";
                    preferences.edit().putBoolean("firstAppLaunch", false).apply();
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {

                Log.e("notshowingsplash", "url : " + url);
                Log.e("showads splash", "url : " + url);

                // Uses the application context, so the request is not tied to this activity's
                // lifetime.
                com.koushikdutta.ion.builder.Builders.Any.B builder = com.koushikdutta.ion.Ion.with(getApplicationContext()).load(url);

                // 60-second timeout in milliseconds.
                builder = builder.setTimeout(60000);
                builder = builder.setHeader("bolton", getString(couples.relationship.coach.advice.R.string.colour));

                // Ion calls back on the main thread, so views and dialogs can be touched directly
                // inside.
                builder.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception exception, JsonObject result) {
                        try {
                            Log.e("splash_url", "result : " + result);
                            JsonObject data = null;
                            try {
                                // A missing splashes array makes the loop throw, and the catch
                                // falls back to the single splash object.
                                com.google.gson.JsonArray splashes = result.getAsJsonArray("splashes");
                                // Takes the first message that has not been clicked, or that is
                                // marked unlimited.
                                for (int i = 0; i < splashes.size(); i++) {
                                    String splashMessage;
                                    String unlimited = null;
                                    try {
                                        splashMessage = splashes.get(i).getAsJsonObject().get("message").getAsString();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        splashMessage = null;
                                    }
                                    // messageSplash is a " | "-joined history of clicked messages
                                    // and contains is a substring test, so a message that appears
                                    // inside an older clicked one also counts as seen. A null
                                    // message makes contains throw, which leaves the loop through
                                    // the catch and uses the single splash object.
                                    try {
                                        unlimited = splashes.get(i).getAsJsonObject().get("unlimited").getAsString();
                                    } catch (Exception e2) {

                                    }
                                    // skip messages already shown unless they are marked unlimited
                                    if (preferences.getString("messageSplash", "empty").contains(splashMessage) && (unlimited == null || !unlimited.equals("true"))) {
                                        continue;
                                    }
                                    // Stops at the first qualifying message, so server order sets
                                    // priority.
                                    data = splashes.get(i).getAsJsonObject();
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Fallback for replies that carry one splash object instead of an
                                // array.
                                data = result.getAsJsonObject("splash");
                            }

                            // Reading message, image, button and type is all or nothing inside
                            // this try; a missing field throws and also skips the three flag
                            // updates below.
                            if (data != null) {
                                try {
                                    mMessage = data.get("message").getAsString();
                                    mImage = data.get("image").getAsString();
                                    mButton = data.get("button").getAsString();
                                    mViewGone = "0";
                                    mType = data.get("type").getAsString();

                                    try {


                                        // These flags are read from the top-level reply, not from
                                        // the chosen message. showAds defaults to false when the
                                        // key is missing.
                                        boolean showAds = false;

                                        JSONObject jsonObject = new JSONObject(result.toString());
                                        if (jsonObject.has("showAds")) {
                                            showAds = jsonObject.getBoolean("showAds");
                                        }

                                        // Written on every successful reply, so the server can
                                        // switch interstitials off again.
                                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAds", showAds).apply();

                                        // A remove-ads purchase overrides the server and forces
                                        // showAds false.
                                        boolean removeAdsPurchased = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("removeAdsPurchased", false);
                                        if (removeAdsPurchased) {
                                            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showAds", false).apply();
                                        }

                                        Log.d("remoteCon", "3 showads: " + showAds);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {


                                        boolean showAssistant = false;

                                        JSONObject jsonObject = new JSONObject(result.toString());
                                        if (jsonObject.has("showAssistant")){
                                            showAssistant = jsonObject.getBoolean("showAssistant");
                                        }

                                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAssistant", showAssistant).apply();

                                        Log.d("remoteCon", "3 showAssistant: " + showAssistant);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {


                                        // Unlike the other two flags, showNewAndHot defaults to
                                        // true when the key is missing, so the community tab
                                        // appears on the next launch.
                                        boolean showNewAndHot = true;

                                        JSONObject jsonObject = new JSONObject(result.toString());
                                        if (jsonObject.has("showNewAndHot")){
                                            showNewAndHot = jsonObject.getBoolean("showNewAndHot");
                                        }

                                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showNewAndHot", showNewAndHot).apply();

                                        Log.d("remoteCon", "3 showNewAndHot: " + showNewAndHot);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only a type containing the web prefix is rewritten.
                            try {
                                if (mType.contains("http://recipes.example/")) {
                                    mType = mType.replace("http://recipes.example/", "deeplinks.example");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // url types take their target from url, and inapp types from
                                // fragment; other types such as display need neither.
                                if (mType != null && !mType.equals("null") && !mType.isEmpty()) {
                                    if (mType.toLowerCase().equals("url")) {
                                        mUrl = data.get("url").getAsString();
                                    } else if (mType.toLowerCase().equals("inapp")) {
                                        mFragment = data.get("fragment").getAsString();
                                    }
                                    try {
                                        // A missing unlimited field is treated as "false".
                                        unlimitedFlag = data.get("unlimited").getAsString();
                                    } catch (Exception e) {
                                        unlimitedFlag = "false";
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A url or inapp message missing its target field ends the
                                // callback with no dialog.
                                return;
                            }
                            // Shown when the message is not in the clicked history, or when it is
                            // but marked unlimited.
                            try {
                                if (!preferences.getString("messageSplash", "empty").contains(mMessage)) {
                                    mShowDialogMessage = true;
                                } else if (unlimitedFlag != null && unlimitedFlag.equals("true")) {
                                    mShowDialogMessage = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Closing with the X does not add to the history; only a tap on
                                // the image or button retires a message.
                                if (!mShowDialogMessage) {
                                    return;
                                }

                                // Built on this activity, so it cannot be shown once the activity
                                // is gone; onPause dismisses it.
                                splashDialog = new Dialog(MainActivity.this);
                                try {
                                    // A transparent window background lets the layout's own
                                    // rounded shape show.
                                    splashDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                splashDialog.setCancelable(true);
                                try {
                                    splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                splashDialog.setContentView(couples.relationship.coach.advice.R.layout.flash_dialog_new);
                                ImageView flashButton = (ImageView) splashDialog.findViewById(couples.relationship.coach.advice.R.id.flashButton);
                                ImageView TheImage = (ImageView) splashDialog.findViewById(couples.relationship.coach.advice.R.id.imageFlash);
                                TextView TextDetails = (TextView) splashDialog.findViewById(couples.relationship.coach.advice.R.id.textFlash);
                                TextView ButtonText = (TextView) splashDialog.findViewById(couples.relationship.coach.advice.R.id.buttonText);
                                ImageView cancel = (ImageView) splashDialog.findViewById(couples.relationship.coach.advice.R.id.flashClose);
                                TextDetails.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "Roboto-Regular.ttf"));
                                TextDetails.setText(mMessage);
                                ButtonText.setText(mButton);
                                try {
                                    ButtonText.setTypeface(loadRobotoRegular(getApplicationContext()));
                                    TextDetails.setTypeface(loadRobotoRegular(getApplicationContext()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    TheImage.setClipToOutline(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                Log.e("splash_url","resourse start image: "+mImage);
                                // The dialog is shown only from Picasso's success callback, so a
                                // message whose image fails to load never appears. By then the
                                // user may have changed tab, so the home-tab test is repeated, and
                                // isPaused blocks showing over another screen.
                                com.squareup.picasso.Picasso.get().load(mImage).into(TheImage, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        try {
                                            Log.e("splash_url", "resourse ready");
                                            // For the four course-first packages on newHome, both
                                            // this block and the final else-if match; calling show
                                            // on a dialog that is already showing has no further
                                            // effect.
                                            if ((getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) && (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newHome || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.dietListFragment || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.dietListFragment).isChecked())) {
                                                if (!isPaused) {
                                                    splashDialog.show();
                                                }
                                            }
                                            // The baby package also counts babyLed as home.
                                            if (getPackageName().equals("baby.led.weaning.cookbook")) {
                                                if ((bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newHome || bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.babyLed || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).isChecked() || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.babyLed).isChecked())) {
                                                    if (!isPaused) {
                                                        splashDialog.show();
                                                    }
                                                }
                                            } else if ((bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.newHome || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).isChecked())) {
                                                if (!isPaused) {
                                                    splashDialog.show();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            AppConfig.trackEvent("Splash dialog shown", mMessage, "AppVersion: " + analyticsHelper.appVersion, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Exception exception) {
                                        Log.e("splash_url", "resourse failed");
                                    }
                                });
                                Log.e("splash_url","resourse end after image ");
                                // Cancel closes the dialog and logs it without touching the
                                // history, so the same message can come back on a later process
                                // start.
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            splashDialog.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            AppConfig.trackEvent("Splash dialog Cancelled", mMessage, "AppVersion: " + analyticsHelper.appVersion, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                // Shared by the button and the image, so tapping either one acts
                                // on the message.
                                View.OnClickListener remButton = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Appends " | " and the message before acting, so it
                                            // counts as seen from now on. Example: a history of
                                            // "empty" becomes "empty | Try knitting".
                                            preferences.edit().putString("messageSplash", preferences.getString("messageSplash", "empty") + " | " + mMessage).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {

                                            try {
                                                AppConfig.trackEvent("Splash dialog clicked", mMessage, "AppVersion: " + analyticsHelper.appVersion, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // display only closes the dialog; url and inapp act on
                                            // their targets first.
                                            if (mType != null && !mType.equals("null") && !mType.isEmpty()) {
                                                if (mType.toLowerCase().equals("display")) {
                                                    try {
                                                        splashDialog.cancel();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (mType.toLowerCase().equals("url")) {
                                                    // App-host targets are routed through
                                                    // handleDeepLink.
                                                    if (mUrl != null && mUrl.contains("deeplinks.example")) {
                                                        handleDeepLink(mUrl, "", MainActivity.this);
                                                    }
                                                    // Every non-empty url is also started as an
                                                    // ACTION_VIEW intent, and then the dialog is
                                                    // cancelled.
                                                    if (mUrl != null && !mUrl.isEmpty()) {
                                                        try {
                                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                                            i.setData(Uri.parse(mUrl));
                                                            startActivity(i);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    splashDialog.cancel();
                                                } else if (mType.toLowerCase().equals("inapp")) {
                                                    if (mFragment != null && !mFragment.isEmpty()) {
                                                        if (mFragment.contains("photoapp://app")) {
                                                            mFragment = mFragment.replace("photoapp://app", "deeplinks.example");
                                                        }
                                                        if (mFragment.contains("deeplinks.example")) {
                                                            handleDeepLink(mFragment, "", MainActivity.this);
                                                        }
                                                        try {
                                                            splashDialog.cancel();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        try {
                                                            splashDialog.cancel();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }
                                };
                                // Listeners are attached after the image load is requested; the
                                // dialog is not visible until the load succeeds, so no tap can
                                // come earlier.
                                flashButton.setOnClickListener(remButton);
                                TheImage.setOnClickListener(remButton);

                            } catch (Exception e) {
                                Log.e("splash_url","resourse error: "+e.getMessage());
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Ends the analytics session, resets SessionState.counter to 1 and closes the billing
     * connection before super.onDestroy. Each step has its own try, so a null analyticsHelper from
     * a failed creation does not skip the rest.
     */
    @Override
    protected void onDestroy() {

        try {
            isDestroyed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // session belongs to AppConfig and ends once per destroyed instance.
            analyticsHelper.session.end();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Resets a static counter shared with other classes, so the next creation starts from
            // 1.
            SessionState.counter = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Null when building the client failed in onCreate.
            if (billingClient != null) {
                billingClient.endConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }



    /**
     * Marks the activity paused and dismisses any visible splash, so a dialog does not stay over
     * the next screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isPaused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A dismissed splash is not shown again on resume; splashShown also blocks a new
            // request in this process.
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * On resume, may show a streak reward and leaves the onboarding tab if it is still selected.
     * It also opens the premium onboarding when asked by the showPremium flag and lowers isPaused
     * before super.onResume. Finally it reopens an immediate update that is still in progress.
     */
    @Override
    protected void onResume() {
        try {
            // Outside the four course-first packages, a true streakIncreased flag is cleared first
            // and then checked against the milestones, so a non-milestone increase is used up
            // without a dialog.
            if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep") && getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("streakIncreased", false) == true) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("streakIncreased", false).apply();

                 // The streak count is read from preferences after the flag is cleared.
                 int currentStreak = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("VideoStreakCount", 0);
                // The milestone and title lists must stay the same length and order, 15 each,
                // because titles are matched by position.
                List<Integer> streakMilestones = Arrays.asList(1,2, 3, 5,7, 10,30, 45, 60,90, 120, 180, 250, 300, 365);

                if (streakMilestones.contains(currentStreak)) {

                    List<String> streakTitles = Arrays.asList("Radiant Beginnings","Joyful Success Duet", "Triumphant Harmony", "Ascending Bliss", "Lucky Streak Symphony", "Perfect Ten Euphoria",
                            "Marvelous Month Milestone", "Fortune Flourish Fiesta", "Endurance Odyssey of Joy","Quarter Quest Jubilation", "Century of Cheerful Dedication", "Half-Year Heroic Highs",
                            "Tenacious Trail of Happiness", "Triple Century Jubilance", "Yearlong Victory Voyage");

                // Example: streak 7 is at index 4, giving milestone number 5, the title "Lucky
                // Streak Symphony" and image 5.png; a count such as 4 is not in the list and shows
                // nothing.
                int index = streakMilestones.indexOf(currentStreak);

                    int milestoneNumber = index + 1;
                    String imageName = milestoneNumber + ".png";
                    // RewardDialog receives the title, the raw streak count and the 1-based image
                    // name.
                    Dialog streakDialog = new RewardDialog(MainActivity.this, MainActivity.this, streakTitles.get(index),currentStreak, imageName);

                    streakDialog.create();
                    streakDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Refreshed on every resume in case the configuration changed while paused.
        try {
            isPhone = getResources().getBoolean(couples.relationship.coach.advice.R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the premium-entry tab is still selected when the user returns, the bar moves back
            // to newHome; the null check comes first because only some menus have that item.
            if (navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.onBoardingMainActivity) != null && (bottomNav.getSelectedItemId() == couples.relationship.coach.advice.R.id.onBoardingMainActivity || navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.onBoardingMainActivity).isChecked())) {
                bottomNav.setSelectedItemId(couples.relationship.coach.advice.R.id.newHome);
                navigationView.getMenu().findItem(couples.relationship.coach.advice.R.id.newHome).setChecked(true);
                navController.navigate(couples.relationship.coach.advice.R.id.newHome, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // One-shot request flag: cleared before opening, so the onboarding opens once per
            // request.
            boolean entryPremium = preferences.getBoolean("showPremium", false);
            if (entryPremium) {
                preferences.edit().putBoolean("showPremium", false).apply();
                openPremiumOnboarding(AppConfig.premiumProductId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Lowered before super.onResume, so a splash image finishing after this point can be
            // shown.
            isPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
        try {
            // Only set when onCreate ran the update check for this version.
            if (appUpdateManager != null) {
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    resumeUpdateFlow(appUpdateInfo);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Fetches the learn-series app list using AppConfig's list parameters and caches the raw
     * response as courseVisibility. onCreate's daily check uses the presence of that cache to
     * decide between a first fetch and a once-a-day refresh.
     */
    public void fetchCourseList() {
        try {
            // appname=list is part of this base URL, before the list parameters are appended.
            String url = "https://console.example/app-console/get-learn-series-apps-list-api.php?appname=list";
            url += analyticsHelper.getListUrlParameters(this);
            String FinalURL = url + "&appname=list";
            Log.d("afwefawe", "courses: " + FinalURL);
            analyticsHelper.getHttpClient().get(this, FinalURL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    try {
                        String stringResponse = new String(bytes);
                        // The raw body is stored with no parsing; failures leave the old cache in
                        // place.
                        MainActivity.this.getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("courseVisibility", stringResponse).apply();
                        Log.d("afwefawe", "data is: " + stringResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acknowledges any purchased item that is not yet acknowledged, then acts on its first product
     * ID by substring. Premium IDs (not article or assistant) grant premium and offer a restart of
     * MainActivity. Article IDs show an unlock dialog that restarts through SplashScreen to the
     * article page, and unlockappfull IDs show a welcome that opens the onboarding. Every
     * non-article ID also sets premium and tracks a purchase; pending purchases only show a
     * waiting message.
     */
    void handlePurchase(Purchase purchase) {
        try {
            // 1: purchased, 2: pending
            if (purchase.getPurchaseState() == 1) {
                // Google Play refunds purchases that are not acknowledged within three days, so
                // acknowledgement runs before any granting.
                if (!purchase.isAcknowledged()) {
                    com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
                            com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Runs asynchronously, and the listener ignores the result.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseAckListener);
                }

                // Only the first product ID of the purchase decides which branch runs.
                String pID = (String) purchase.getProducts().get(0);
                // The exclusions keep article and assistant products, whose IDs may also contain
                // premium, out of the full-premium welcome.
                if (pID != null && pID.contains("premium") && !pID.contains("article") && !pID.contains("assistant")) {
                    try {
                        // The welcome appears only when premium was not already set in memory;
                        // isPremium is set at once, so a second premium purchase in the same
                        // callback does not add another dialog.
                        if (!AppConfig.isPremium) {
                            AppConfig.isPremium = true;

                            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                    .setCancelable(false)
                                    .setTitle(couples.relationship.coach.advice.R.string.welcome_premium)
                                    .setMessage(couples.relationship.coach.advice.R.string.welcome_premium_message)
                                    .setPositiveButton(getString(couples.relationship.coach.advice.R.string.ok_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                AppConfig.isPremium = true;
                                                preferences.edit().putBoolean("premiumapp", true).putBoolean("purchased", true).apply();
                                                // Restarts MainActivity after finishing this one, so
                                                // the new instance reads premiumapp and picks the
                                                // premium theme.
                                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("target", "none");
                                                // finish() runs before startActivity here too,
                                                // matching the other restart paths in this class.
                                                finish();
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }
                        AppConfig.isPremium = true;
                        preferences.edit().putBoolean("premiumapp", true).putBoolean("purchased", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Article unlocks change no premium flags; the follow-up block below skips
                    // article IDs as well.
                    if (pID != null && pID.contains("article")) {
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                .setCancelable(false)
                                .setTitle(couples.relationship.coach.advice.R.string.congrats)
                                .setMessage(getString(couples.relationship.coach.advice.R.string.all_articles_unlocked))
                                .setPositiveButton(getString(couples.relationship.coach.advice.R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Restarts through SplashScreen with a PageArticle
                                            // link, which on this screen selects the articles tab.
                                            Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("target", "none");
                                            intent.putExtra("link", "deeplinks.example/PageArticle");
                                            finish();
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .create();
                        dialog.show();
                    } else if (pID != null && pID.contains("unlockappfull")) {
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                .setCancelable(false)
                                .setTitle(couples.relationship.coach.advice.R.string.welcome_premium)
                                .setMessage(getString(couples.relationship.coach.advice.R.string.welcome_premium_message))
                                .setPositiveButton(getString(couples.relationship.coach.advice.R.string.ok_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The OnBoardingMainActivity start carries target
                                            // none, like the other restart paths.
                                            Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("target", "none");
                                            finish();
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .create();
                        dialog.show();
                    }
                }
                // Any non-empty, non-article ID sets premium, assistant products included, and
                // tracks a purchase event.
                if (pID != null && !pID.isEmpty() && !pID.contains("article")) {
                    try {
                        AppConfig.isPremium = true;
                        preferences.edit().putBoolean("premiumapp", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        AppConfig.trackEvent("Premium purchased", AppConfig.countryCode, "PREMIUM", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (purchase.getPurchaseState() == 2) {
                // Pending purchases (state 2) are neither acknowledged nor granted here; granting
                // waits for a later callback that reports state 1.
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle("Sorry, Your purchase is still pending")
                        .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                        .setPositiveButton(getString(couples.relationship.coach.advice.R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
