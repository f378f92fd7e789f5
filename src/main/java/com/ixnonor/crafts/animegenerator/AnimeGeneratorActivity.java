/*
 * Turns typed words and a chosen style into a square picture drawn entirely in code. Favourites
 * are kept as PNG files whose absolute paths sit in a JSON array in the app's shared preferences.
 * The Generate button passes generate's result to show, which records the bitmap and, once it is
 * saved, its path. That path decides whether the favourite button saves or removes.
 * toggleFavourite reads and rewrites the preference list on every tap, writing or deleting the
 * file along with it.
 */
package com.ixnonor.crafts.animegenerator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

import couples.relationship.coach.advice.R;

/**
 * The anime art generator: draws a picture on a Canvas from the user's words and the chosen style (the
 * words seed every shape, so the same words and style give the same picture), saves a picture the user
 * keeps to a PNG file and lists its absolute path in pref animeImageFavorites (a JSON array of strings,
 * as AnimeFavoriteActivity reads it). Started with fromFavorites=true and favFilePath it shows that saved
 * picture, which can be removed from the favourites.
 */
public class AnimeGeneratorActivity extends AppCompatActivity {
    static final String FAVORITES_KEY = "animeImageFavorites";
    /**
     * Width and height in pixels of every generated picture; all drawing positions are fractions
     * of it.
     */
    static final int SIZE = 768;
    SharedPreferences prefs;
    EditText prompt;
    RadioGroup styles;
    ImageView result;
    Button favourite;
    /**
     * The bitmap on screen, generated or loaded; null until the first call to show.
     */
    Bitmap current;
    /** The file of the picture shown, once it is a favourite. */
    String currentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_generator);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prompt = findViewById(R.id.animePrompt);
        styles = findViewById(R.id.animeStyleGroup);
        result = findViewById(R.id.animeResult);
        favourite = findViewById(R.id.animeFavourite);

        try (InputStream in = getAssets().open("ai-anime-art-web/anime-aiart-images/image-gen-bg.png")) {
            ((ImageView) findViewById(R.id.animeBgImageView)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.animeGenerate).setOnClickListener(v -> {
            String words = prompt.getText().toString().trim();
            // Empty or whitespace-only words are refused, which also keeps generate's split from
            // producing an empty first word.
            if (words.isEmpty()) {
                Toast.makeText(this, R.string.anime_empty_prompt, Toast.LENGTH_SHORT).show();
                return;
            }
            show(generate(words, styles.getCheckedRadioButtonId()), null);
        });
        favourite.setOnClickListener(v -> toggleFavourite());
        findViewById(R.id.animeOpenFavourites).setOnClickListener(v -> openFavourites());

        if (getIntent().getBooleanExtra("fromFavorites", false)) {
            String path = getIntent().getStringExtra("favFilePath");
            // A missing path, or a file that no longer decodes, leaves the screen empty with the
            // favourite button in its layout state.
            Bitmap saved = path == null ? null : BitmapFactory.decodeFile(path);
            if (saved != null) show(saved, path);
        }
    }

    private void show(Bitmap bitmap, String path) {
        current = bitmap;
        currentPath = path;
        result.setImageBitmap(bitmap);
        favourite.setEnabled(true);
        favourite.setText(path != null ? R.string.anime_remove : R.string.anime_save);
    }

    /** Sky, light, a style's particles, two ranges of hills and the words, all placed by the words' seed. */
    static Bitmap generate(String words, int styleId) {
        int[][] palettes = {
                {0xFFFF7E5F, 0xFFFEB47B, 0xFFFFE29F, 0xFF6A3093, 0xFF3C1053},   // sunset
                {0xFF0F2027, 0xFF203A43, 0xFFF5F3CE, 0xFF2C5364, 0xFF0B1A20},   // night
                {0xFFFBD3E9, 0xFFBB377D, 0xFFFFFFFF, 0xFF8E2C5C, 0xFF4A1330},   // sakura
                {0xFF2193B0, 0xFF6DD5ED, 0xFFFFF6C8, 0xFF0F4C75, 0xFF06283D}};  // ocean
        // Any id other than the three named styles, including -1 when no button is checked, falls
        // back to palette 0.
        int style = styleId == R.id.animeStyleNight ? 1 : styleId == R.id.animeStyleSakura ? 2
                : styleId == R.id.animeStyleOcean ? 3 : 0;
        int[] p = palettes[style];
        // The seed depends on the lowercased words and the style, so a change of case keeps the
        // picture but another style changes it. The same Random then supplies every position in a
        // fixed order, so a drawing step added before others would move all later shapes.
        Random random = new Random(words.toLowerCase().hashCode() * 31L + style);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setShader(new LinearGradient(0, 0, 0, SIZE, p[0], p[1], Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, SIZE, SIZE, paint);
        // The shader must be cleared, or every later shape would be painted with the gradient
        // instead of its own colour.
        paint.setShader(null);

        // The sun or moon, with a soft halo.
        float cx = SIZE * (0.2f + 0.6f * random.nextFloat()), cy = SIZE * (0.15f + 0.25f * random.nextFloat());
        float r = SIZE * (0.07f + 0.06f * random.nextFloat());
        paint.setColor(p[2]);
        paint.setAlpha(60);
        canvas.drawCircle(cx, cy, r * 1.8f, paint);
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, r, paint);

        // Stars, petals, bubbles or clouds; each word adds a few in its own colour.
        String[] parts = words.split("\\s+");
        // The particle count is 40 plus 6 per word, so three words give 58, taking the words in
        // turn.
        for (int i = 0; i < 40 + parts.length * 6; i++) {
            String word = parts[i % parts.length];
            // Night uses white; other styles take a hue from the word's hash, so the same word
            // always gets the same colour.
            paint.setColor(style == 1 ? Color.WHITE : Color.HSVToColor(200, new float[]{Math.abs(word.hashCode()) % 360, .35f, 1f}));
            // Particles stay in the top 60 percent, except ocean bubbles, which may fall anywhere.
            // Sunset particles are larger, with a radius of up to 32 pixels against 10.
            float x = random.nextFloat() * SIZE, y = random.nextFloat() * SIZE * (style == 3 ? 1f : .6f);
            float s = 2 + random.nextFloat() * (style == 0 ? 30 : 8);
            if (style == 2) canvas.drawOval(x, y, x + s * 2.2f, y + s * 1.3f, paint);
            else canvas.drawCircle(x, y, s, paint);
        }

        // Two ranges of hills, the far one lighter.
        for (int layer = 0; layer < 2; layer++) {
            Path hills = new Path();
            // The far range sits at 62 percent of the height and the near one at 76 percent, with
            // each peak up to 18 percent above its base.
            float base = SIZE * (0.62f + 0.14f * layer);
            hills.moveTo(0, SIZE);
            hills.lineTo(0, base);
            // Nine points at x = 0, 96, ... 768, since SIZE / 8 is 96 and the loop includes SIZE
            // itself.
            for (int x = 0; x <= SIZE; x += SIZE / 8) {
                hills.lineTo(x, base - random.nextFloat() * SIZE * 0.18f);
            }
            hills.lineTo(SIZE, SIZE);
            hills.close();
            // Layer 0 takes the palette's fourth colour and layer 1 its fifth; the near range is
            // drawn second, so it covers the far one.
            paint.setColor(p[3 + layer]);
            canvas.drawPath(hills, paint);
        }

        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE / 16f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(6, 0, 2, Color.BLACK);
        // Words longer than 28 characters are cut to 27 plus an ellipsis, so the line stays at 28
        // characters.
        canvas.drawText(words.length() > 28 ? words.substring(0, 27) + "…" : words, SIZE / 2f, SIZE - SIZE / 14f, paint);
        return bitmap;
    }

    private void toggleFavourite() {
        try {
            // The list is read fresh from preferences, so changes made in the favourites screen
            // are seen here.
            JSONArray list = new JSONArray(prefs.getString(FAVORITES_KEY, "[]"));
            if (currentPath != null) {
                JSONArray kept = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    if (!currentPath.equals(list.getString(i))) kept.put(list.getString(i));
                }
                prefs.edit().putString(FAVORITES_KEY, kept.toString()).apply();
                new File(currentPath).delete();
                Toast.makeText(this, R.string.anime_removed, Toast.LENGTH_SHORT).show();
                if (getIntent().getBooleanExtra("fromFavorites", false)) {
                    // Back to a list that no longer holds it.
                    openFavourites();
                    finish();
                    return;
                }
                // The picture stays on screen but counts as unsaved again, so it can be saved as a
                // new file.
                show(current, null);
            } else if (current != null) {
                File dir = new File(getFilesDir(), "anime_favorites");
                dir.mkdirs();
                File file = new File(dir, "anime_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    current.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The absolute path is what the favourites screen, and this activity's
                // fromFavorites start, read back.
                list.put(file.getAbsolutePath());
                prefs.edit().putString(FAVORITES_KEY, list.toString()).apply();
                Toast.makeText(this, R.string.anime_saved, Toast.LENGTH_SHORT).show();
                show(current, file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A fresh favourites screen, so it lists what is saved now. */
    private void openFavourites() {
        Intent intent = new Intent(this, AnimeFavoriteActivity.class);
        // An existing favourites screen in the task, and everything above it, is closed and
        // started anew.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
