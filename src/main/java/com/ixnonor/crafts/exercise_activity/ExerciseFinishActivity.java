/*
 * Shows the end-of-session screen for a workout pack. It records the finished day in shared
 * preferences as a JSON array, fills in the time and calorie totals and a seven-day tick row, and
 * plays confetti, applause and a delayed voice clip. onCreate reads "pack_name" from the intent
 * and "dateClicked", "totalWorkoutTime" and "metValueSum" from preferences. It writes
 * "finishedData" before the tick-row pass, so that pass reads the updated array. Sharing renders
 * the layout to a PNG in the external cache and sends it through a FileProvider URI; below Android
 * 13 it may first request storage permission, and onRequestPermissionsResult resumes the share.
 * onStop stops the clip, and onDestroy cancels the pending clip and releases both players and the
 * speech engine.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import couples.relationship.coach.advice.R;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are set in onCreate and shared by the click handlers, the share path and the
 * lifecycle callbacks; the players and the speech engine live until onDestroy.
 */
public class ExerciseFinishActivity extends AppCompatActivity {

    KonfettiView confettiView;
    TextToSpeech textToSpeech;
    /**
     * Parallel to locales: the index of the device language here picks the locale at the same
     * index, so "de" at index 1 picks Locale.GERMAN. Both arrays must keep the same length and
     * order.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru","ja"};
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN,Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    SharedPreferences preferences;
    /**
     * mediaPlayer holds the randomly chosen clip that clipHandler starts later, and applausePlayer
     * starts at once; both stay null until onCreate reaches its sound section.
     */
    MediaPlayer mediaPlayer=null, applausePlayer=null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; onDestroy clears everything queued on it.
     */
    private final Handler clipHandler=new Handler();
    /**
     * Replaced in onCreate by the intent extra, which may be null, so code below checks for null
     * before using it as a label.
     */
    String packName="";
    RelativeLayout finishLayout;
    CardView shareCardView,doneCardView;

    /**
     * Returns an ARGB_8888 bitmap of the view's current size. It paints the background drawable,
     * or white when there is none, and then draws the view on top. The view must already be laid
     * out, because Bitmap.createBitmap throws on a width or height of 0.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Hides the two buttons, renders finishLayout to a PNG, offers it through the share chooser
     * and then shows the buttons again. Every error is caught and logged, so a failed share leaves
     * the screen unchanged.
     */
    public void shareImage(){

        try{
            // INVISIBLE keeps the buttons' space, so the layout does not shift, but they are
            // skipped when the layout is drawn into the bitmap.
            doneCardView.setVisibility(View.INVISIBLE);
            shareCardView.setVisibility(View.INVISIBLE);
        }catch(Exception e){e.printStackTrace();}

        try {
            Bitmap bitmap = captureView(finishLayout);

            // The file sits in the app's external cache under one fixed name, so each share
            // overwrites the previous image.
            File file_image_dir = new File(getExternalCacheDir(), "my_images/");
            file_image_dir.mkdirs();
            final File file = new File(file_image_dir, "Image_123.png");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // Even when no bitmap is written, the stream is still flushed and closed by the
                // steps below.
                if (bitmap != null)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                // The second argument false makes the file readable by everyone, not only by its
                // owner.
                file.setReadable(true,false);
                Log.d("shareimage","bitmap set");
            } catch (Exception e) {
                Log.d("shareimage","bitmap error "+e.getMessage());
                e.printStackTrace();
            } finally {
                // Closed in finally, so the stream is released even when compress or flush throws.
                fileOutputStream.close();
            }
            try{
                // The share text is the take_a_look_at string, a space, the app name, a space and
                // then link_start with the package name appended directly after it.
                String text=getResources().getString(R.string.take_a_look_at)+" "+ getResources().getString(R.string.app_name);
                text=text+" "+getResources().getString(R.string.link_start)+getPackageName();

                Intent share = new Intent(Intent.ACTION_SEND);
                // The authority must match a FileProvider configured for this app whose paths
                // cover the cache folder. Otherwise getUriForFile throws IllegalArgumentException,
                // which the outer catch logs, and no chooser opens.
                Uri img= FileProvider.getUriForFile(this, getPackageName()+".my.package.name.provider", file);

                share.putExtra(Intent.EXTRA_TEXT, text);
                // Gives the receiving app temporary read access to the content URI, which is
                // needed because the file is reached only through the provider.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, img);
                startActivity(Intent.createChooser(share, "Share via"));
            }
            catch (Resources.NotFoundException e) {

                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after both try blocks whatever they did, so the buttons come back even after a
        // failed capture or share.
        try{
            doneCardView.setVisibility(View.VISIBLE);
            shareCardView.setVisibility(View.VISIBLE);
        }catch(Exception e){e.printStackTrace();}

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colours the status bar and switches it to dark icons; a failure here is logged and does
        // not stop the screen from loading.
        try {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }catch(Exception e){e.printStackTrace();}

        setContentView(R.layout.activity_exercise_finish);
        // The preferences file is named after the package; the keys used below are "finishedData",
        // "dateClicked", "totalWorkoutTime" and "metValueSum".
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // A missing extra leaves packName null; then the label keeps its layout text and no stored
        // entry matches it by equals.
        packName=getIntent().getStringExtra("pack_name");
        TextView pack_name_view=findViewById(R.id.textViewPack);
        if(packName!=null) {
            pack_name_view.setText(packName);
        }

        // Drop an older finish entry for this pack, then append the current one
        try{
            // An empty string means no history yet, and the code starts a new empty array instead
            // of parsing.
            String finishedData=preferences.getString("finishedData","");
            JSONArray finishedDataArray;
            if(!finishedData.equals("")){
                finishedDataArray=new JSONArray(finishedData);
            }
            else
                finishedDataArray=new JSONArray();

            boolean dataExists=false;
            int existingIndex=0;

            // Only the first entry whose stored name equals packName is used.
            for(int f=0;f<finishedDataArray.length();f++){
                if(finishedDataArray.getJSONObject(f).has("finishCatName")) {
                    if (finishedDataArray.getJSONObject(f).getString("finishCatName").equals(packName)) {
                        dataExists = true;
                        existingIndex = f;
                        break;
                    }
                }
            }
            // The entry is removed only when its day is below "dateClicked", where 555 is the
            // default if that key is missing. A stored day 3 with dateClicked 5 is removed and
            // replaced by day 5. A stored day 5 with dateClicked 5 is kept, and the append below
            // adds a second entry for the same day.
            if(dataExists && finishedDataArray.getJSONObject(existingIndex).getInt("finishDay")<preferences.getInt("dateClicked",555)){
                finishedDataArray.remove(existingIndex);
            }


            JSONObject newFinishedData=new JSONObject();
            newFinishedData.put("finishCatName",packName);
            // The default here is 0, unlike the 555 used in the comparison above.
            newFinishedData.put("finishDay",preferences.getInt("dateClicked",0));
            // Putting at index length() appends to the end of the array.
            finishedDataArray.put(finishedDataArray.length(),newFinishedData);

            (preferences.edit()).putString("finishedData",finishedDataArray.toString()).apply();
        }
        catch (Exception e){Log.d("finishedData","error: "+e.getMessage());e.printStackTrace();}


        Log.d("dataMetVa","total met value: "+preferences.getFloat("metValueSum",0)+" , total workout time: "+preferences.getLong("totalWorkoutTime",0));
        TextView calorie_count=findViewById(R.id.caloriesBurned);
        TextView min_total=findViewById(R.id.minTotal);
        TextView workout_time=findViewById(R.id.totalWorkoutTime);
        finishLayout=findViewById(R.id.finishLayout);
        doneCardView=findViewById(R.id.doneCardView);
        shareCardView=findViewById(R.id.shareCardView);
        LinearLayout totalCalLayout=findViewById(R.id.totalCalorieLayout);
        LinearLayout totalTimeLayout=findViewById(R.id.totalTimeLayout);
        // The calorie and time totals are shown only when the device language is English.
        if(!Locale.getDefault().getLanguage().equals("en")){
            totalCalLayout.setVisibility(View.GONE);
            totalTimeLayout.setVisibility(View.GONE);
        }

        // Goes back to MainActivity with the extra "fromNotification" set. CLEAR_TOP finishes any
        // activities above an existing MainActivity, and SINGLE_TOP makes that instance receive
        // the intent instead of being recreated.
        doneCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ExerciseFinishActivity.this, MainActivity.class);
                intent.putExtra("fromNotification",true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                     // From Android 13 the permission is always denied; the cache directory needs none.
                     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(ExerciseFinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Permission is not granted
                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            12);
                } else {

                    shareImage();

                }

            }
        });


        try{
            // Values below 60 are shown as they are with a Sec label. From 60 up they become whole
            // minutes with a Min label, so 125 gives 125 / 60 = 2 and the 5 left over is dropped.
            long totalWorkoutTime=preferences.getLong("totalWorkoutTime",0);
            if(totalWorkoutTime<60){
                workout_time.setText(totalWorkoutTime+"");
                min_total.setText("Sec "+getResources().getString(R.string.total));
            }
            else{
                totalWorkoutTime=preferences.getLong("totalWorkoutTime",0);

                long minute = totalWorkoutTime / 60;

                workout_time.setText(minute+"");
                min_total.setText("Min "+getResources().getString(R.string.total));

            }
            // Math.round on a float rounds half up to an int, so a stored 12.5 shows as 13.
            calorie_count.setText(Math.round(preferences.getFloat("metValueSum",0))+"");
        }
        catch (Resources.NotFoundException e){e.printStackTrace();}

        confettiView=findViewById(R.id.viewKonfetti);
        // The engine starts asynchronously and onInit runs once it is ready. The language is set
        // before the status check, from the languageCodes index or UK when the language is not
        // listed. The progress listener attached on success has empty callbacks.
        textToSpeech=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage()))
                    textToSpeech.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                else
                    textToSpeech.setLanguage(Locale.UK);
                Log.d("", "status id : " + status + " success id : "+TextToSpeech.SUCCESS);
                if(status==TextToSpeech.SUCCESS) {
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
            }
        });


        try {

            TextView day1_text=findViewById(R.id.dayOneText);
            TextView day2_text=findViewById(R.id.dayTwoText);
            TextView day3_text=findViewById(R.id.dayThreeText);
            TextView day4_text=findViewById(R.id.dayFourText);
            TextView day5_text=findViewById(R.id.dayFiveText);
            TextView day6_text=findViewById(R.id.daySixText);
            TextView day7_text=findViewById(R.id.daySevenText);
            ImageView day1_tick=findViewById(R.id.dayOneTick);
            ImageView day2_tick=findViewById(R.id.dayTwoTick);
            ImageView day3_tick=findViewById(R.id.dayThreeTick);
            ImageView day4_tick=findViewById(R.id.dayFourTick);
            ImageView day5_tick=findViewById(R.id.dayFiveTick);
            ImageView day6_tick=findViewById(R.id.daySixTick);
            ImageView day7_tick=findViewById(R.id.daySevenTick);
           // Builds the tick row from the stored entries; no entries means all seven days keep
           // their text.
           if(!(preferences.getString("finishedData","").equals(""))){
               JSONArray finishedDataArray=new JSONArray(preferences.getString("finishedData",""));
               // Starts at 1, so when the pack has no entry, or only entries with day 0 or below,
               // one day is ticked and the label reads week 1.
               int lastFinishedDay=1;
               for(int d=0;d<finishedDataArray.length();d++){
                   // Unlike the earlier loop, this one does not check has(), so an entry without
                   // "finishCatName" throws JSONException, and the catch below skips the ticks and
                   // the week label.
                   if(finishedDataArray.getJSONObject(d).getString("finishCatName").equals(packName)){
                       // finishDay + 1 > lastFinishedDay is the same as finishDay >=
                       // lastFinishedDay, so the loop keeps the largest day for this pack. Entries
                       // with days 3 and 9 give 9.
                       if(finishedDataArray.getJSONObject(d).getInt("finishDay")+1>lastFinishedDay){
                           lastFinishedDay=(finishedDataArray.getJSONObject(d).getInt("finishDay"));
                       }
                   }
               }

                // Tick off the finished days of the current week
                int weekModulo=lastFinishedDay%7;
                // lastFinishedDay is at least 1, so weekModulo falls in 0 to 6. Each case ticks
                // days 1 through that number, and 0 ticks all seven, so day 9 ticks days 1 and 2,
                // and days 7 or 14 tick the whole row.
                switch (weekModulo){
                    case 1:
                        day1_text.setVisibility(View.GONE);
                        day1_tick.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        day2_text.setVisibility(View.GONE);
                        day2_tick.setVisibility(View.VISIBLE);
                        day1_text.setVisibility(View.GONE);
                        day1_tick.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        day3_text.setVisibility(View.GONE);
                        day3_tick.setVisibility(View.VISIBLE);
                        day2_text.setVisibility(View.GONE);
                        day2_tick.setVisibility(View.VISIBLE);
                        day1_text.setVisibility(View.GONE);
                        day1_tick.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        day4_text.setVisibility(View.GONE);
                        day4_tick.setVisibility(View.VISIBLE);
                        day3_text.setVisibility(View.GONE);
                        day3_tick.setVisibility(View.VISIBLE);
                        day2_text.setVisibility(View.GONE);
                        day2_tick.setVisibility(View.VISIBLE);
                        day1_text.setVisibility(View.GONE);
                        day1_tick.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        day5_text.setVisibility(View.GONE);
                        day5_tick.setVisibility(View.VISIBLE);
                        day4_text.setVisibility(View.GONE);
                        day4_tick.setVisibility(View.VISIBLE);
                        day3_text.setVisibility(View.GONE);
                        day3_tick.setVisibility(View.VISIBLE);
                        day2_text.setVisibility(View.GONE);
                        day2_tick.setVisibility(View.VISIBLE);
                        day1_text.setVisibility(View.GONE);
                        day1_tick.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        day6_text.setVisibility(View.GONE);
                        day6_tick.setVisibility(View.VISIBLE);
                        day5_text.setVisibility(View.GONE);
                        day5_tick.setVisibility(View.VISIBLE);
                        day4_text.setVisibility(View.GONE);
                        day4_tick.setVisibility(View.VISIBLE);
                        day3_text.setVisibility(View.GONE);
                        day3_tick.setVisibility(View.VISIBLE);
                        day2_text.setVisibility(View.GONE);
                        day2_tick.setVisibility(View.VISIBLE);
                        day1_text.setVisibility(View.GONE);
                        day1_tick.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        day7_text.setVisibility(View.GONE);
                        day7_tick.setVisibility(View.VISIBLE);
                        day6_text.setVisibility(View.GONE);
                        day6_tick.setVisibility(View.VISIBLE);
                        day5_text.setVisibility(View.GONE);
                        day5_tick.setVisibility(View.VISIBLE);
                        day4_text.setVisibility(View.GONE);
                        day4_tick.setVisibility(View.VISIBLE);
                        day3_text.setVisibility(View.GONE);
                        day3_tick.setVisibility(View.VISIBLE);
                        day2_text.setVisibility(View.GONE);
                        day2_tick.setVisibility(View.VISIBLE);
                        day1_text.setVisibility(View.GONE);
                        day1_tick.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Replaces the plain pack name set near the start of onCreate with the name plus a
                // week number.
                if(packName!=null){
                    // Week number is whole weeks done before this day plus one. Day 9 gives 8 / 7 + 1 = week 2,
                    // day 7 gives week 1.
                    pack_name_view.setText(packName+" week "+(((lastFinishedDay-1)/7)+1));
                }
           }
        }
        catch (JSONException e){e.printStackTrace();}


        // The three pop-up colours are picked among for the confetti pieces.
        final List<Integer> colors = Arrays.asList(
                ContextCompat.getColor(ExerciseFinishActivity.this, R.color.pop_up_color_one),
                ContextCompat.getColor(ExerciseFinishActivity.this, R.color.pop_up_color_two),
                ContextCompat.getColor(ExerciseFinishActivity.this, R.color.pop_up_color_three)
        );

        // Emits 50 pieces per second for 5 seconds, about 250 in all.
        EmitterConfig emitterConfig = new Emitter(5L, TimeUnit.SECONDS)
                .perSecond(50);

       // position(0.0, 0.0, 1.0, 0.0) spreads the spawn points along the whole top edge of the
       // view, and each piece lives 2000 ms.
       Party particle =new PartyFactory(emitterConfig)
                .colors(colors)
                .angle(270)
                .spread(90)
                .setSpeedBetween(1f, 5f)
                .timeToLive(2000L)
                .shapes(Arrays.asList(Shape.Square.INSTANCE, Shape.Circle.INSTANCE))
                .sizes(new Size(12, 5f,0.2f))
                .position(0.0, 0.0, 1.0, 0.0)
                .build();

        confettiView.start(particle);
        // The applause plays at once, alongside the confetti.
        applausePlayer=MediaPlayer.create(ExerciseFinishActivity.this,R.raw.applause);
        applausePlayer.start();

        Random random=new Random();
        // nextInt(3) returns 0, 1 or 2; 0 goes to the default case and picks day_end1.
        int ran=random.nextInt(3);
        switch (ran){
            case 1:
                mediaPlayer=MediaPlayer.create(ExerciseFinishActivity.this,R.raw.day_end2);
                break;
            case 2:
                mediaPlayer=MediaPlayer.create(ExerciseFinishActivity.this,R.raw.day_end3);
                break;
            default:
                mediaPlayer=MediaPlayer.create(ExerciseFinishActivity.this,R.raw.day_end1);
                break;
        }

        // The chosen clip starts 6300 ms later on the main looper; onDestroy removes this callback
        // so it cannot run once the player is released.
        clipHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.start();
            }
        },6300);

    }
    @Override
    protected void onDestroy() {
        // A player can be in a state where stop() throws IllegalStateException. The try keeps that
        // from interrupting teardown. The pending clip, both players and the speech engine are released.
        clipHandler.removeCallbacksAndMessages(null);
        try{if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }}catch(Exception e){e.printStackTrace();}
        // Released without a stop call first; release frees the player in any state.
        try{if(applausePlayer!=null){
            applausePlayer.release();
        }}catch(Exception e){e.printStackTrace();}
        try{if(textToSpeech!=null){
            textToSpeech.shutdown();
        }}catch(Exception e){e.printStackTrace();}
        // Called last, after this screen's own resources are freed.
        super.onDestroy();
    }

    /**
     * A denied or cancelled request, where grantResults may be empty, does nothing here; pressing
     * share again repeats the permission check and the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // a granted storage request goes on with the share that asked for it
        if (requestCode == 12 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareImage();
        }
    }

    @Override
    protected void onStop() {
        // Only stops the clip; the player is released in onDestroy, and the applause is not
        // touched here.
        try{if(mediaPlayer!=null){
            mediaPlayer.stop();
        }}catch(Exception e){e.printStackTrace();}
        super.onStop();
    }


}
