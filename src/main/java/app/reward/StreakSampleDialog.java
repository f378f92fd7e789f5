/*
 * Previews one streak reward in a dialog. It shows the title, a description in which every "10" is
 * replaced by the reward's count, and the reward image from the app's assets, and it closes when
 * the back button is tapped. All four values come from the constructor and are read only in
 * onCreate.
 */
package app.reward;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;

import couples.relationship.coach.advice.R;

import kotlin.text.StringsKt;

public final class StreakSampleDialog extends Dialog {
    private final int count;
    private final String description;
    private final String icon;
    private final String title;

    public StreakSampleDialog(Context context, String title, int count, String description, String icon) {
        super(context);
        this.title = title;
        this.count = count;
        this.description = description;
        this.icon = icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.streak_sample_dialog_layout);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView titleTextView = findViewById(R.id.titleTextView);
        TextView contentTextView = findViewById(R.id.contentTextView);
        TextView okButton = findViewById(R.id.goBackButton);
        ImageView iconImageView = findViewById(R.id.iconImageView);

        titleTextView.setText(title);

        String descriptionText = description;
        // The match is case-sensitive and replaces every occurrence; for example "Watch 10 videos"
        // with count 7 reads "Watch 7 videos". Text without "10" is shown unchanged.
        if (StringsKt.contains(descriptionText, "10", false)) {
            descriptionText = StringsKt.replace(descriptionText, "10", String.valueOf(count), false);
        }
        contentTextView.setText(descriptionText);

        // The icon is a file name under shareCard/assets in the APK assets; tile_default shows
        // until Glide finishes loading.
        Glide.with(getContext())
                .load("file:///android_asset/shareCard/assets/" + icon)
                .placeholder(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.tile_default, null))
                .into(iconImageView);

        okButton.setOnClickListener(v -> dismissOnClick(StreakSampleDialog.this, v));
    }

    /**
     * Static helper called by the click lambda; it only closes the dialog.
     */
    private static final void dismissOnClick(StreakSampleDialog dialog, View view) {
        dialog.dismiss();
    }
}
