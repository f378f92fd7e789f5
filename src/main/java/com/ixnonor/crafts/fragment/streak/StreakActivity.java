/*
 * Shows the streak screen by inflating a layout that holds a container and placing a new
 * StreakFragment into that container through a fragment transaction each time the activity is
 * created.
 */
package com.ixnonor.crafts.fragment.streak;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import couples.relationship.coach.advice.R;
import app.reward.StreakFragment;

public final class StreakActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_streak);
        final StreakFragment fragment = new StreakFragment();
        // Replace swaps out any fragment already in the container, so only this new instance is
        // shown there.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_streak, fragment).commit();
    }
}
