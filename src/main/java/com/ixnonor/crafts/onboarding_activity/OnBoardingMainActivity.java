/*
 * Hosts two mutually exclusive screens in one layout: a topic checklist that writes pref
 * prefsPlan, and a purchase flow for a single product. onCreate picks the screen once and reveals
 * only that screen's layout; changePrefs takes precedence over the paying check. The purchase path
 * starts in showPremiumOffer, which fixes productId, and goes on to InAppPurchaser. Its results
 * come back to onPurchasesUpdated because this activity is the listener. A completed purchase goes
 * through unlockPremium to showPurchasedPopup, whose callback relaunches MainActivity as a fresh
 * task.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.InAppPurchaser;
import config.AppConfig;
import couples.relationship.coach.advice.R;

/**
 * The premium page (paywall) and the preference choice.
 * - extra "changePrefs" (from Settings): the user picks the topics the home page is tailored to; they are saved,
 *   comma-separated, as pref "prefsPlan" (NewHome sends it as &prefs=).
 * - otherwise (extra "fromCardView" with where it was opened from, the nav tab, or after a purchase): the premium
 *   offer with AppConfig.premiumPrice, bought through InAppPurchaser. A user who already pays gets the
 *   "premium unlocked" popups instead, then the app restarts.
 */
public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * The stored keys, paired by index with the prefs_plan_labels string array; their order here
     * is also the order they are written to prefsPlan.
     */
    static final String[] PREFS_PLAN_KEYS = {"communication", "trust", "intimacy", "conflict", "long_distance", "date_ideas"};
    static final String DEFAULT_PREMIUM_ID = "rstream_premium__iap_ios3";

    SharedPreferences prefs;
    InAppPurchaser purchaser;
    /**
     * Set by showPremiumOffer before the buy button can be tapped, and used to filter purchases in
     * onPurchasesUpdated; stays "" on the checklist screen.
     */
    String productId = "";
    final List<CheckBox> prefsChecks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_main);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        if (getIntent().hasExtra("changePrefs")) {
            showPrefsChoice();
        } else if (isPaying()) {
            showPurchasedPopup();
        } else {
            showPremiumOffer(getIntent().getStringExtra("fromCardView"));
        }
    }

    boolean isPaying() {
        // Any one of these flags counts as paying. unlockPremium sets premiumapp, purchased and
        // the static flag, so a later open shows the unlocked popup instead of the offer.
        return AppConfig.isPremium || prefs.getBoolean("premiumapp", false) || prefs.getBoolean("purchased", false)
                || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)
                || prefs.getBoolean("ConsumablePremiumFullApp", false);
    }

    // ---- preference choice ----

    void showPrefsChoice() {
        findViewById(R.id.prefsLayout).setVisibility(View.VISIBLE);
        LinearLayout options = findViewById(R.id.prefsOptions);
        String[] labels = getResources().getStringArray(R.array.prefs_plan_labels);
        // Splitting a "" pref yields one empty element, which matches no key, so nothing starts
        // checked. A saved "trust,conflict" checks the second and fourth boxes.
        List<String> saved = Arrays.asList(prefs.getString("prefsPlan", "").split(","));
        // Stops at the shorter of the two arrays, so surplus labels or keys are not shown.
        for (int i = 0; i < PREFS_PLAN_KEYS.length && i < labels.length; i++) {
            CheckBox box = new CheckBox(this);
            box.setText(labels[i]);
            // The tag carries the stored key, so savePrefsChoice does not depend on the translated
            // label text.
            box.setTag(PREFS_PLAN_KEYS[i]);
            box.setChecked(saved.contains(PREFS_PLAN_KEYS[i]));
            options.addView(box);
            prefsChecks.add(box);
        }
        Button save = findViewById(R.id.prefsSaveButton);
        save.setOnClickListener(v -> savePrefsChoice());
    }

    void savePrefsChoice() {
        StringBuilder plan = new StringBuilder();
        // Joins the checked keys in checklist order, with commas only between them: checking trust
        // and date_ideas gives "trust,date_ideas", and checking none stores "".
        for (CheckBox box : prefsChecks) {
            if (box.isChecked()) {
                if (plan.length() > 0) plan.append(',');
                plan.append(box.getTag());
            }
        }
        prefs.edit().putString("prefsPlan", plan.toString()).apply();
        logEvent("prefsPlanChanged", "prefs", plan.toString());
        setResult(RESULT_OK);
        finish();
    }

    // ---- premium offer ----

    void showPremiumOffer(String fromCardView) {
        findViewById(R.id.premiumOfferLayout).setVisibility(View.VISIBLE);
        if ("fromRemyAssistant".equals(fromCardView)) {
            ((TextView) findViewById(R.id.premiumTitle)).setText(R.string.premium_offer_assistant_title);
        }
        String price = AppConfig.premiumPrice;
        // A missing, empty or "0" price leaves the price view untouched.
        if (price != null && !price.isEmpty() && !price.equals("0")) {
            TextView priceView = findViewById(R.id.premiumPrice);
            priceView.setText(getString(R.string.premium_price_lifetime, price));
            priceView.setVisibility(View.VISIBLE);
        }
        // Takes the configured product id first, then the stored lifeTime_premiumId, then
        // DEFAULT_PREMIUM_ID.
        productId = AppConfig.premiumProductId != null && !AppConfig.premiumProductId.isEmpty()
                ? AppConfig.premiumProductId : prefs.getString("lifeTime_premiumId", DEFAULT_PREMIUM_ID);

        findViewById(R.id.premiumBuyButton).setOnClickListener(v -> {
            logEvent("premiumPageBuyClicked", "from", prefs.getString("PremiumBuyFrom", ""));
            try {
                // A new purchaser is made on each tap with this activity as its purchase listener.
                // It is kept in the field so onPurchasesUpdated can acknowledge through it.
                purchaser = new InAppPurchaser(this, this);
                purchaser.startPurchase(productId, "premium");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.premiumCloseButton).setOnClickListener(v -> finish());
        // The source reported is the fromCardView extra when given, otherwise pref PremiumBuyFrom.
        logEvent("premiumPageShown", "from", fromCardView != null ? fromCardView : prefs.getString("PremiumBuyFrom", ""));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // Purchases that do not include the offered product are skipped, so only this
                    // page's product unlocks premium.
                    if (!purchase.getProducts().contains(productId)) continue;
                    // Only PURCHASED unlocks premium; PENDING only informs the user, and any other
                    // state is ignored.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (purchaser != null) purchaser.acknowledge(purchase);
                        unlockPremium();
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.purchase_pending_title)
                                .setMessage(R.string.purchase_pending_message)
                                .setPositiveButton(R.string.ok_button, null)
                                .show();
                    }
                }
            } else {
                // Cancelled or failed flows, and an OK result with a null list, only log the
                // response code.
                Log.d("OnBoardingMain", "purchase not completed: " + billingResult.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void unlockPremium() {
        // apply() stores the flags asynchronously, while the static flag takes effect at once for
        // code in this process.
        prefs.edit().putBoolean("premiumapp", true).putBoolean("purchased", true).apply();
        AppConfig.isPremium = true;
        try {
            AppConfig.trackEvent("Premium purchased", AppConfig.countryCode, "PREMIUM", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEvent("premiumPagePurchased", "from", prefs.getString("PremiumBuyFrom", ""));
        showPurchasedPopup();
    }

    /** "Premium unlocked", then the ads popup; then the app restarts so premium takes effect everywhere. */
    void showPurchasedPopup() {
        // The screen width is handed on for sizing the popup content; this activity is passed as
        // both its Context and its Activity.
        int width = getResources().getDisplayMetrics().widthPixels;
        // Runs once the user is done with the popups. MainActivity is started as a new task with
        // the old stack cleared, and this screen finishes even if that start throws.
        new PopupDialog(this, this, width, () -> {
            try {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("target", "none");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }).show();
    }

    void logEvent(String name, String key, String value) {
        try {
            Bundle params = new Bundle();
            params.putString("language", prefs.getString("languageset", "en"));
            params.putString(key, value);
            FirebaseAnalytics.getInstance(this).logEvent(name, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
