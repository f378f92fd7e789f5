/*
 * Hosts a DietListFragment in R.id.fragment_container of activity_course_select.
 */
package com.ixnonor.crafts.diet_list;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import couples.relationship.coach.advice.R;

public class CourseSelectActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_select);

        // Fragment create karein
        DietListFragment dietListFragment = new DietListFragment();

        // This runs on every creation, so after a configuration change a new DietListFragment
        // replaces the one the fragment manager restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, dietListFragment) // Fragment container Id
                .commit(); // Fragment ko commit karein
    }
}
