/*
 * Hosts a Favorite fragment in the fragment_container_favs slot. This activity is not a
 * MainActivity, so the fragment builds its own AppConfig.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import couples.relationship.coach.advice.R;

public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        Favorite favorite =new Favorite();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_favs, favorite)
                .commit();
    }
}
