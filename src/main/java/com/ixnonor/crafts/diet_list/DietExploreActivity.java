/*
 * Hosts a DietExploreFragment in R.id.fragment_container of activity_diet_explore.
 */
package com.ixnonor.crafts.diet_list;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import couples.relationship.coach.advice.R;

import pd.DietExploreFragment;

public class DietExploreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_explore);

        // Fragment create karein
        DietExploreFragment dietExploreFragment = new DietExploreFragment();

        // With no savedInstanceState check, each recreation replaces the restored fragment with a
        // new DietExploreFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, dietExploreFragment) // Fragment container Id
                .commit(); // Fragment ko commit karein
    }
}
