/*
 * Builds the language picker from the stored language list, makes sure the current code always has
 * a row, and restarts the app when a different code is picked. onCreate fills the parallel codes
 * and names lists through parseLanguages and binds names to a single-choice list. Each tapped row
 * is mapped back to codes by its position, and chooseLanguage then saves that code and relaunches.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.SplashScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import couples.relationship.coach.advice.R;

/**
 * Lists the app's languages, as MainActivity stored them in pref "appLanguages"
 * ({"languages":[{"code","name","nativeName"}, ...]}, plain code strings also accepted), with the
 * current one ticked. Picking another writes its code to pref "languageset" in the package prefs
 * and restarts the app from SplashScreen, which comes back in that language.
 */
public class LanguageActivity extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * Parallel lists: names.get(i) labels codes.get(i), and the list rows follow the same order,
     * so both lists must always be added to at the same index.
     */
    final ArrayList<String> codes = new ArrayList<>();
    final ArrayList<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        final String current = prefs.getString("languageset", "en");

        parseLanguages(prefs.getString("appLanguages", ""));
        // Gives the current code a row even when the stored list is empty or unparseable, so
        // indexOf below is never -1. For example, the default "" pref adds nothing, and current
        // "en" then becomes the single row "English".
        if (!codes.contains(current)) {
            codes.add(0, current);
            names.add(0, current.equals("en") ? "English" : current);
        }

        ListView list = findViewById(R.id.languageList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        list.setItemChecked(codes.indexOf(current), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseLanguage(codes.get(position));
            }
        });
    }

    void parseLanguages(String json) {
        try {
            // Any parse failure jumps to the catch and keeps the entries added before it; the
            // default "" pref fails at once and leaves both lists empty.
            JSONArray languages = new JSONObject(json).getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                String code;
                String name;
                JSONObject language = languages.optJSONObject(i);
                if (language != null) {
                    code = language.optString("code", "");
                    // The native name is preferred over the plain name; a bare string entry has no
                    // name, so its code becomes its label below.
                    name = language.optString("nativeName", "");
                    if (name.isEmpty()) name = language.optString("name", "");
                } else {
                    code = languages.optString(i, "");
                    name = "";
                }
                code = code.trim();
                // Blank codes are skipped and the first entry for a code wins, so duplicates never
                // add a second row.
                if (code.isEmpty() || codes.contains(code)) continue;
                codes.add(code);
                names.add(name.isEmpty() ? code : name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void chooseLanguage(String code) {
        if (code.equals(prefs.getString("languageset", "en"))) {
            finish();
            return;
        }
        // commit() writes synchronously, so the new code is stored before the relaunch reads it.
        // NEW_TASK with CLEAR_TASK drops the existing back stack, so every screen is rebuilt.
        prefs.edit().putString("languageset", code).commit();
        Intent intent = new Intent(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
