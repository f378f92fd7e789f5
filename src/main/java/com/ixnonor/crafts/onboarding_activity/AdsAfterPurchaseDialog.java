/*
 * A popup shown after a purchase. It logs an analytics event when created, and its single button
 * does the following in order: records in preferences that the popup was shown, dismisses an
 * optional parent PopupDialog, notifies an optional DismissCallback, closes itself and logs a
 * second event. Both events carry the language stored under "languageset", defaulting to "en". The
 * same "adsFinishPopupShown" flag is also written whenever a dismiss listener is attached.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import couples.relationship.coach.advice.R;

public class AdsAfterPurchaseDialog extends Dialog {
    Activity activity;
    int width;
    PopupDialog.DismissCallback dismissListener = null;
    PopupDialog parentDialog = null;

    /**
     * Null listener or parent arguments leave those fields at their null defaults; width sets the
     * layout's minimum width in onCreate.
     */
    public AdsAfterPurchaseDialog(Context context, Activity activity, int width, PopupDialog.DismissCallback dismissListener, PopupDialog parentDialog) {
        super(context);
        this.activity = activity;
        this.width = width;

        if (dismissListener != null) {
            this.dismissListener = dismissListener;
        }

        if (parentDialog != null) {
            this.parentDialog = parentDialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The window spans the full width and is only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.popup_after_ads);

        try {
            LinearLayout mainViewDialog = (LinearLayout) findViewById(R.id.mainLayoutDialog);
            // Subtracts a fixed 120 from the passed width; for example, a width of 1080 gives the
            // layout a minimum of 960.
            mainViewDialog.setMinimumWidth(width - 120);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bundle bundle = new Bundle();
            String language = getContext().getSharedPreferences(getContext().getPackageName(), Activity.MODE_PRIVATE).getString("languageset", "en");
            bundle.putString("language", language);
            FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchasePopupShown", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button buttonAction = (Button) findViewById(R.id.buttonAction);
        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getContext().getSharedPreferences(getContext().getPackageName(), Activity.MODE_PRIVATE).edit().putBoolean("adsFinishPopupShown", true).apply();

                    // The parent is dismissed before the callback runs, and both happen before
                    // this dialog dismisses itself.
                    PopupDialog parentDialogCopy = parentDialog;
                    PopupDialog.DismissCallback dismissListenerCopy = dismissListener;

                    if (parentDialogCopy != null) {
                        parentDialogCopy.dismiss();
                    }

                    if (dismissListenerCopy != null) {
                        dismissListenerCopy.onDismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sits outside the try, so the popup still closes if the flag write or the
                // callbacks throw.
                dismiss();

                try {
                    Bundle bundle = new Bundle();
                    String language = getContext().getSharedPreferences(getContext().getPackageName(), Activity.MODE_PRIVATE).getString("languageset", "en");
                    bundle.putString("language", language);
                    FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchaseContinue", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The listener is registered first, so it still applies if the preference write below
        // fails.
        super.setOnDismissListener(listener);

        // Setting any dismiss listener marks the popup as already shown
        try {
            getContext().getSharedPreferences(getContext().getPackageName(), Activity.MODE_PRIVATE).edit().putBoolean("adsFinishPopupShown", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
