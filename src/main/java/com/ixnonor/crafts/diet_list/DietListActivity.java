package com.ixnonor.crafts.diet_list;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import couples.relationship.coach.advice.R;

public class DietListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_list);

        // Create DietListFragment and add it to the activity
        DietListFragment dietListFragment = new DietListFragment();
        // Adds DietListFragment to R.id.fragment_container_diet on the first creation; a recreation
        // keeps the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_diet, dietListFragment)
                    .commit();
        }
    }
}
