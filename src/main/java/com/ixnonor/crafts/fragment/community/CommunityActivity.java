/*
 * A bare container activity whose layout gets one CommunityFragment on first creation; all
 * behaviour lives in that fragment.
 */
package com.ixnonor.crafts.fragment.community;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import couples.relationship.coach.advice.R;

/**
 * The community ("hot and new") screen on its own, as the "/hotAndNew" link opens it: it only
 * hosts CommunityFragment.
 */
public class CommunityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        // This runs only on a fresh start, because after re-creation the fragment manager restores
        // the fragment and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.communityContainer, new CommunityFragment())
                    .commit();
        }
    }
}
