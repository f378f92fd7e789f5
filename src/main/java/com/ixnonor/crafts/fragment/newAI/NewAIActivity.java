/*
 * Sends the typed question to the text service and renders the returned JSON as text rows, some of
 * them tappable. ask() checks the input, shows a status row and fires an async GET through
 * AppConfig's HTTP client. Both the success and the failure callback lead into showAnswers, which
 * replaces the status row with one addLine row per answer or with a fallback message. The answers
 * container is the only shared state; it is cleared when a request starts and again when its
 * results arrive.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

import config.AppConfig;
import couples.relationship.coach.advice.R;
import cz.msebera.android.httpclient.Header;

/**
 * The AI page (the "sparkles" tab, the assistant of the style apps, and the showCalorieTracker start):
 * the user asks a question and the page lists the answers of the app's text service (textMagic.php,
 * by q); an answer with a page address opens it. Opened with openAIPage=true.
 */
public class NewAIActivity extends AppCompatActivity {
    /**
     * The URL-encoded question is appended directly after q=, and AppConfig's extra query
     * parameters follow it.
     */
    static final String ANSWER_URL = "https://api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q=";
    AppConfig helper;
    EditText question;
    LinearLayout answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ai);
        helper = new AppConfig(this, null, null);
        question = findViewById(R.id.aiQuestion);
        answers = findViewById(R.id.aiAnswers);
        findViewById(R.id.aiAsk).setOnClickListener(v -> ask());
        // The keyboard's send action takes the same ask() path as the button; only that action is
        // consumed, and other actions return false.
        question.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                ask();
                return true;
            }
            return false;
        });
        try {
            Bundle params = new Bundle();
            params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            // The flag defaults to true when the caller passed no extra.
            params.putBoolean("openAIPage", getIntent().getBooleanExtra("openAIPage", true));
            FirebaseAnalytics.getInstance(this).logEvent("AIPageOpened", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void ask() {
        String text = question.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the previous answers on screen.
        if (text.isEmpty()) return;
        answers.removeAllViews();
        // Without a connection only the no_internet row is shown and no request is made.
        if (!AppConfig.isConnected(this, true)) {
            addLine(getString(R.string.no_internet), null, null);
            return;
        }
        addLine(getString(R.string.ai_thinking), null, null);
        try {
            String url = ANSWER_URL + URLEncoder.encode(text, "UTF-8") + helper.getQueryParams(this);
            helper.getHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    showAnswers(new String(responseBody));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request is rendered as an empty list, so the user sees the
                    // no-answer message instead of a lingering thinking row.
                    showAnswers("[]");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A JSON array of {heading, url, img, sentences}, every field optional. */
    void showAnswers(String json) {
        // Removes the thinking row before any answer is added.
        answers.removeAllViews();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject answer = array.getJSONObject(i);
                // optString yields "" for a missing field, so an answer without sentences shows
                // just its heading, and one without a url gets no click handler.
                addLine(answer.optString("heading"), answer.optString("sentences"), answer.optString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also covers a response that is not a JSON array at all; if parsing fails partway
        // through, the rows added so far stay.
        if (answers.getChildCount() == 0) addLine(getString(R.string.ai_no_answer), null, null);
    }

    private void addLine(String heading, String body, String url) {
        TextView view = new TextView(this);
        view.setPadding(0, 12, 0, 12);
        view.setTextSize(16);
        view.setText(body == null || body.isEmpty() ? heading : heading + "\n" + body);
        if (url != null && !url.isEmpty()) {
            view.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        answers.addView(view);
    }
}
