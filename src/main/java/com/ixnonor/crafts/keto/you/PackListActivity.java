/*
 * Shows one Pack passed in the launching intent: its title and image fill a collapsing toolbar,
 * and its exercises fill a vertical list through ExerciseAdapter. A start button appears only when
 * the intent's itemPremium extra is the string "true". Tapping it saves a value to the
 * package-named preferences, gives a short vibration, and opens the onboarding flow if the pack
 * has exercises. Each side effect sits in its own try block, so when one step throws its stack
 * trace is printed and the remaining steps still run.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import adapter.ExerciseAdapter;
import couples.relationship.coach.advice.R;
import model.Pack;

public class PackListActivity extends AppCompatActivity {
    Pack pack;
    SharedPreferences prefs;
    CollapsingToolbarLayout toolbarLayout;
    ImageView toolbarBackground;
    /**
     * Replaced in onCreate by the itemPremium extra, which is null when the intent lacks it.
     */
    String premium = "true";
    String keto = "";
    RecyclerView exercisesRecycler;
    /**
     * Saved under the "dateClicked" preference key each time the start button is tapped.
     */
    int dateClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pack_details);

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // The pack arrives serialized under "pack_extra"; its title, image and exercise list drive
        // everything below.
        pack = (Pack) getIntent().getSerializableExtra("pack_extra");
        premium = getIntent().getStringExtra("itemPremium");

        Button startButton = findViewById(R.id.startButton);

        toolbarLayout = findViewById(R.id.collapsing_toolbar);
        toolbarBackground = findViewById(R.id.collapsing_toolbar_bg);

        try {
            toolbarLayout.setTitle(pack.getTitle());
            // The same font is set for the expanded and collapsed title, so the typeface stays the
            // same as the toolbar collapses.
            toolbarLayout.setExpandedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
            toolbarLayout.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Glide loads the image asynchronously and shows the default diet tile until it
            // arrives; with no image, the tile is set directly.
            if (pack.getImage() != null) {
                Glide.with(this)
                        .load(pack.getImage())
                        .placeholder(R.drawable.tile_default_diet)
                        .into(toolbarBackground);
            } else {
                toolbarBackground.setImageResource(R.drawable.tile_default_diet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Putting the literal first makes a null extra hide the button instead of throwing.
        startButton.setVisibility("true".equals(premium) ? View.VISIBLE : View.GONE);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // apply writes the preference in the background, so the tap does not wait on
                    // disk.
                    prefs.edit()
                            .putInt("dateClicked", dateClicked)
                            .apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Vibrator v = (Vibrator)    getSystemService( Context.VIBRATOR_SERVICE);

                    // VibrationEffect exists only from API 26; older devices use the millisecond
                    // overload, and both paths give a 35 ms pulse.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (v != null) {
                            v.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                    } else {
                        if (v != null) {
                            v.vibrate(35);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Only a premium pack with exercises opens the onboarding flow
                    if (pack.getExercises().size() > 0) {
                        // The button is visible only when premium is "true", so this check repeats
                        // the visibility rule.
                        if (premium.equals("true")) {
                            try {
                                Intent startActivityIntent =
                                        new Intent(PackListActivity.this, OnBoardingMainActivity.class);
                                // Marks the launch with a fromCardView extra whose value repeats
                                // its key.
                                startActivityIntent.putExtra("fromCardView", "fromCardView");
                                startActivity(startActivityIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        exercisesRecycler = findViewById(R.id.exercisesRecyclerView);
        // Keeps up to 20 off-screen item views, so scrolling back reuses them without rebinding.
        exercisesRecycler.setItemViewCacheSize(20);
        exercisesRecycler.setDrawingCacheEnabled(true);
        exercisesRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        exercisesRecycler.setLayoutManager(manager);
        // The adapter gets the pack's exercise list itself, not a copy made here.
        ExerciseAdapter packAdapter = new ExerciseAdapter(this, pack.getExercises());
        exercisesRecycler.setAdapter(packAdapter);
    }
}
