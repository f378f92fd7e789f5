// Stand-in for the in-house one-time-purchase module (com.aravind.onetimepurchase), which is not available here.
// The offer screen answers as for a user who cannot buy: it shows the offer, and its buy button ends without a
// purchase. Leaving the offer unbought asks the host to schedule its reminder (NotificationListener).
package com.aravind.onetimepurchase;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PremiumOneTime extends Activity {
    /** Asks the host app to schedule the offer's reminder notification. */
    public interface NotificationListener {
        void onScheduleNotification();
    }

    private boolean reminderAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean fromNotification = getIntent().getBooleanExtra("fromOneTimeNotifiacation", false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(48, 48, 48, 48);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(this);
        title.setText("One-time offer");
        title.setTextSize(24);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title, wrap());

        TextView text = new TextView(this);
        text.setText(fromNotification ? "Your special offer is still waiting: premium, for one payment."
                : "Unlock premium for one payment, for a limited time.");
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 24, 0, 48);
        root.addView(text, wrap());

        Button buy = new Button(this);
        buy.setText("Get the offer");
        buy.setOnClickListener(v ->
                // nothing can be bought through this stand-in: the purchase ends unpaid
                Toast.makeText(this, "This offer is not available right now", Toast.LENGTH_SHORT).show());
        root.addView(buy, wrap());

        Button close = new Button(this);
        close.setText("Not now");
        close.setOnClickListener(v -> leave());
        root.addView(close, wrap());

        setContentView(root);
    }

    private LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    /** The offer is left unbought: the host schedules its reminder, and the user goes back home. */
    private void leave() {
        askReminder();
        OneTimePurchaseCallbacks.HomeListener home = OneTimePurchaseManager.getHomeListener();
        Activity host = OneTimePurchaseManager.getHost();
        if (home != null && (host == null || host.isFinishing())) {
            // the screen that opened the offer is gone: the host opens its home again
            try {
                home.onOpenHome(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private void askReminder() {
        if (reminderAsked) return;
        reminderAsked = true;
        NotificationListener listener = OneTimePurchaseManager.getNotificationListener();
        if (listener != null) {
            try {
                listener.onScheduleNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
