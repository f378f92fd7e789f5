/*
 * Shows the saved favorite anime images in a grid over a blurred background. onCreate decodes a
 * background PNG from the assets, blurs it into bgImageView with Glide, then reads the JSON array
 * stored under animeImageFavorites in the package-named SharedPreferences and hands the resulting
 * strings to FavoriteAnimeAdapter. Any failure outside the background step, including a malformed
 * JSON value, is rethrown unchanged through sneakyThrow.
 */
package com.ixnonor.crafts.animegenerator.favorite;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import couples.relationship.coach.advice.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import md.FavoriteAnimeAdapter;

import org.json.JSONArray;

public final class AnimeFavoriteActivity extends AppCompatActivity {

    /**
     * Returns null when the asset cannot be opened (the IOException is only logged) or when
     * BitmapFactory cannot decode it, so callers must check for null.
     */
    private Bitmap loadAssetBitmap(String fileName) {
        Bitmap bitmap = null;
        try (InputStream inputStream = getAssets().open(fileName)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_anime_favorite);

            TextView tvHeading = findViewById(R.id.tvHeading);
            RecyclerView recyclerView = findViewById(R.id.recyclerView);

            ImageView bgImageView = findViewById(R.id.bgImageView);

            try {
                // Background errors are caught here so that a missing or broken image leaves the
                // view empty while the favorites list still loads.
                Bitmap backgroundImage = loadAssetBitmap("ai-anime-art-web/anime-aiart-images/image-gen-bg.png");

                if (backgroundImage != null) {
                    // Neither the memory cache nor the disk cache is used, so Glide blurs the
                    // bitmap again each time this screen is created.
                    Glide.with(this)
                            .load(backgroundImage)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .transform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 3))
                            .into(bgImageView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            tvHeading.setText("Favorites");

            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

            // The "[]" default means a first visit with no saved favorites yields an empty list
            // rather than a parse error.
            String favoritesJson = sharedPreferences.getString("animeImageFavorites", "[]");
            JSONArray animeFavoritesJsonArray = new JSONArray(favoritesJson);

            List<String> animeFavorites = new ArrayList<>();
            for (int i = 0; i < animeFavoritesJsonArray.length(); i++) {
                animeFavorites.add(animeFavoritesJsonArray.getString(i));
            }

            // One favorite fills the whole width in a single column; zero or two or more favorites
            // use two columns, so three items fill one full row plus half of a second.
            int spanCount = animeFavorites.size() == 1 ? 1 : 2;
            GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
            recyclerView.setLayoutManager(layoutManager);

            FavoriteAnimeAdapter adapter = new FavoriteAnimeAdapter(animeFavorites, this);

            recyclerView.setAdapter(adapter);
        } catch (Throwable t) {
            // The outer catch exists because new JSONArray and getString throw the checked
            // JSONException, which onCreate cannot declare.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any exception (including checked JSON errors) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and is erased at runtime, so the original Throwable leaves
        // with its type and stack trace intact; the RuntimeException return type only lets callers
        // write throw.
        throw (T) thrown;
    }
}
