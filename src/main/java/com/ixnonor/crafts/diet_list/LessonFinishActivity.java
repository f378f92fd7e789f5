/*
 * Shows a screen when a lesson is finished. It reads the current plan name and the lesson and
 * chapter counts from the package-named SharedPreferences, plays an applause clip and sets up
 * text-to-speech in a locale chosen from the device language. The done card and the back key both
 * return to MainActivity, and the share card captures finishLayout as a PNG and offers it through
 * a FileProvider URI. The applause is stopped in onStop and released, along with the speech
 * engine, in onDestroy.
 */
package com.ixnonor.crafts.diet_list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import couples.relationship.coach.advice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import nl.dionsegijn.konfetti.xml.KonfettiView;

public class LessonFinishActivity extends AppCompatActivity {

    RelativeLayout finishLayout;
    /**
     * Parallel to ttsLocales: a device language found here at index i selects ttsLocales[i], so
     * the two arrays must keep the same length and order.
     */
    String[] supportedLanguages  = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    TextView lessonNameView;

    TextToSpeech textToSpeech;
    /**
     * Traced by index: "de" (1) gives GERMAN, "es" (2) gives US, "ru" (8) gives UK and "ja" (9)
     * gives JAPANESE.
     */
    Locale[] ttsLocales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US,Locale.US,Locale.US, Locale.UK, Locale.JAPANESE};

    CardView shareCard;
    MediaPlayer applausePlayer = null;
    CardView doneCard;
    KonfettiView konfettiView;
    SharedPreferences prefs;
    String pendingNote = "";




    /**
     * The bitmap takes the view's current size, so the view must already be laid out;
     * Bitmap.createBitmap throws IllegalArgumentException when the width or height is zero.
     */
    public static Bitmap captureView(View view) {
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            // Without a background the capture would have transparent pixels, so it is filled with
            // white first.
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return screenshot;
    }

    public void shareImage() {

        try {
            // The cards are hidden before the capture so that the screenshot leaves out the
            // buttons; the block at the end makes them visible again.
            doneCard.setVisibility(View.INVISIBLE);
            shareCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            Bitmap bitmap = captureView(finishLayout);
            File imageDir = new File(getExternalCacheDir(), "my_images/");
            imageDir.mkdirs();
            // The fixed name means each share overwrites the previous image in the external cache.
            File imageFile = new File(imageDir, "Image_123.png");
            FileOutputStream fileOut = new FileOutputStream(imageFile);

            try {
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                }

                fileOut.flush();
                // The file is made readable by everyone in addition to being shared through the
                // granted content URI.
                imageFile.setReadable(true, false);
                Log.d("shareimage", "bitmap set");

            } catch (Exception e) {
                Log.d("shareimage", "bitmap error " + e.getMessage());
                e.printStackTrace();
            } finally {
                fileOut.close();
            }

            // the share is attempted even if writing the image failed
            try {
                String shareText = getResources().getString(R.string.take_a_look_at) + " " + getResources().getString(R.string.app_name2) + " " + getResources().getString(R.string.link_start) + getPackageName();
                // getUriForFile throws IllegalArgumentException if no provider with this authority
                // covers my_images; the inner catch does not handle it, so the outer catch does
                // and the chooser is skipped.
                Uri uriFile = FileProvider.getUriForFile(LessonFinishActivity.this, getPackageName() + ".my.package.name.provider", imageFile);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content
                // URI.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
                startActivity(Intent.createChooser(sendIntent, "Share via"));

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            doneCard.setVisibility(View.VISIBLE);
            shareCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Does not call super, so back never simply finishes this activity; it behaves like
            // the done card instead.
            Intent i = new Intent(LessonFinishActivity.this, MainActivity.class);
            i.putExtra("fromLessonFinish","fromLessonFinish");
            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainActivity,
            // this one included, and passes the intent with the fromLessonFinish extra to that
            // instance instead of creating a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Gives the status bar the exercise_status color with dark icons; a failure here is
            // only logged, and the layout still loads.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_lesson_finish);

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        TextView chaptersView = findViewById(R.id.caloriesBurned);
        TextView lessonsView = findViewById(R.id.totalWorkoutTime);
        lessonNameView = findViewById(R.id.textViewLesson);
        // An empty string is shown when no plan name has been saved.
        lessonNameView.setText(prefs.getString("currentPlanName",""));
        finishLayout = findViewById(R.id.finishLayout);
        doneCard = findViewById(R.id.doneCardView);
        shareCard = findViewById(R.id.shareCardView);

        // Shows lessonsCount in lessonsView and chaptersCount in chaptersView, with 0 when a key is
        // missing.
        lessonsView.setText(  prefs.getInt("lessonsCount",0)+"");
        chaptersView.setText(  prefs.getInt("chaptersCount",0)+"");



        doneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent i = new Intent(LessonFinishActivity.this, MainActivity.class);
                    i.putExtra("fromLessonFinish","fromLessonFinish");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    shareImage();

            }
        });


        //celebration
        konfettiView = findViewById(R.id.viewKonfetti);

        // initialize text to speech class
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                try {
                    // The language is set before status is checked, so it is also attempted when
                    // initialization failed; any exception is caught below.
                    if (Arrays.asList(supportedLanguages).contains(Locale.getDefault().getLanguage())) {
                        textToSpeech.setLanguage(ttsLocales[Arrays.asList(supportedLanguages).indexOf(Locale.getDefault().getLanguage())]);
                    } else {
                        textToSpeech.setLanguage(Locale.UK);
                    }

                    Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);
                    if (status == TextToSpeech.SUCCESS) {

                        // The listener callbacks are empty, so utterance progress is received but
                        // has no effect.
                        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {
                            }

                            @Override
                            public void onDone(String utteranceId) {
                            }

                            @Override
                            public void onError(String utteranceId) {
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The applause starts as soon as the screen is created; onStop stops it when the screen
        // leaves view.
        applausePlayer = MediaPlayer.create(this, R.raw.applause);
        applausePlayer.start();




        }

    @Override
    protected void onDestroy() {
        try {
            // The player is released here so that its native resources are freed; after release it
            // cannot be used again.
            if (applausePlayer != null) {
                applausePlayer.stop();
                applausePlayer.release();
            }
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        try {
            if (applausePlayer != null) {
                // Stop only; the player is released in onDestroy.
                applausePlayer.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


}
