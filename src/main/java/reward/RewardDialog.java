/*
 * Keeps the values given at construction and binds them to the dialog's layout in onCreate. The
 * rewards button closes the dialog and then starts StreakActivity from the stored activity. The
 * close button only dismisses.
 */
package reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.fragment.streak.StreakActivity;

import couples.relationship.coach.advice.R;

/**
 * Milestone dialog shown when the video streak reaches a reward threshold: the reward's title, the
 * day count and its badge from assets/shareCard/assets. "View rewards" opens the rewards screen
 * (StreakActivity).
 */
public final class RewardDialog extends Dialog {
    private final Activity activity;
    private final String title;
    private final int streakCount;
    /**
     * A file name relative to the assets folder shareCard/assets.
     */
    private final String imageName;

    public RewardDialog(Context context, Activity activity, String title, int streakCount, String imageName) {
        super(context);
        this.activity = activity;
        this.title = title;
        this.streakCount = streakCount;
        this.imageName = imageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reward_dialog_layout);
        Window window = getWindow();
        if (window != null) {
            // Clears the default dialog frame so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView titleTextView = findViewById(R.id.titleTextView);
        TextView countTextView = findViewById(R.id.streakCountTextView);
        ImageView iconImageView = findViewById(R.id.iconImageView);

        titleTextView.setText(title);
        // The count is formatted into the streak_day_count string, for example with 30.
        countTextView.setText(getContext().getString(R.string.streak_day_count, streakCount));

        // The catch covers only exceptions thrown while setting up the Glide request.
        try {
            Glide.with(getContext())
                    .load("file:///android_asset/shareCard/assets/" + imageName)
                    .placeholder(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.tile_default, null))
                    .into(iconImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.viewRewardsButton).setOnClickListener(v -> {
            // Dismissed first so the dialog is not left over the rewards screen. The stored
            // activity, not the dialog's context, starts that screen.
            dismiss();
            try {
                activity.startActivity(new Intent(activity, StreakActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
    }
}
