/*
 * Shows an after-purchase popup that back presses and outside taps cannot close, so its button is
 * the only way out. The button either hands over to AdsAfterPurchaseDialog or closes this popup
 * and fires the DismissCallback. The caller supplies the width used to size the content and the
 * callback that runs at the end of the chain. This dialog passes both on to the ads dialog,
 * together with itself, so that dialog can close the pair.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import couples.relationship.coach.advice.R;

/**
 * The "premium unlocked" popup shown after a purchase. Its button leads on to AdsAfterPurchaseDialog (no more ads)
 * the first time (pref adsFinishPopupShown); that dialog closes both and calls the DismissCallback. Once the ads
 * popup has been seen, the button closes this popup and calls the callback itself.
 */
public class PopupDialog extends Dialog {
    /** Called when the user has finished with the after-purchase popups. */
    public interface DismissCallback {
        void onDismiss();
    }

    Activity activity;
    int width;
    DismissCallback dismissCallback;

    public PopupDialog(Context context, Activity activity, int width, DismissCallback dismissCallback) {
        super(context);
        this.activity = activity;
        this.width = width;
        this.dismissCallback = dismissCallback;
        // Back presses and outside taps cannot close it, so the callback is reached only through
        // the button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A transparent window background lets only the layout's own drawing show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.popup_after_purchase);

        try {
            LinearLayout mainViewDialog = (LinearLayout) findViewById(R.id.mainLayoutDialog);
            // The minimum is 120 px less than the given width, so a width of 1080 gives 960.
            mainViewDialog.setMinimumWidth(width - 120);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button button = (Button) findViewById(R.id.popupButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on every tap; this class only reads the flag and never writes it.
                boolean adsPopupShown = getContext().getSharedPreferences(getContext().getPackageName(), Activity.MODE_PRIVATE)
                        .getBoolean("adsFinishPopupShown", false);
                if (!adsPopupShown) {
                    try {
                        // This popup stays open; the ads dialog receives it so that dialog can
                        // dismiss both and then call dismissCallback.
                        new AdsAfterPurchaseDialog(getContext(), activity, width, dismissCallback, PopupDialog.this).show();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Also reached when creating or showing the ads dialog throws, so the callback
                // still runs.
                dismiss();
                if (dismissCallback != null) dismissCallback.onDismiss();
            }
        });

        try {
            Bundle bundle = new Bundle();
            bundle.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Activity.MODE_PRIVATE)
                    .getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getContext()).logEvent("PremiumPurchasedPopupShown", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
