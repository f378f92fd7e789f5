/*
 * Tests NewAIActivity as MainActivity opens it when started with the "showCalorieTracker" extra.
 * openFromStart writes a one-entry textmagic.json into a temporary folder and points "stub.data"
 * at it before MainActivity starts, so answers come from that file. It then starts the recorded
 * NewAIActivity intent. ask types a question, taps the ask button and returns the answers
 * container. first reads the first answer's text, or "" when there are none. restoreData puts the
 * property back after each test.
 */
package com.ixnonor.crafts.fragment.newAI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The AI page as MainActivity opens it for the showCalorieTracker start (the same intent its other openers send). */
@RunWith(RobolectricTestRunner.class)
public class NewAIActivityTest {
    /**
     * Read once when the class loads, with a default path when unset, so restoreData always has a
     * value to set back.
     */
    static final String DATA = System.getProperty("stub.data", "stubs/www-data");

    @Before
    public void server() throws Exception {
        AppRun.prepare();
    }

    @After
    public void restoreData() {
        System.setProperty("stub.data", DATA);
    }

    /** MainActivity started with showCalorieTracker, then the AI page it opens. */
    private static NewAIActivity openFromStart() throws Exception {
        Path dir = Files.createTempDirectory("ai-data");
        // One entry with the topic "listening", a heading, a link and a sentence. The question
        // "listening" matches it; other questions find nothing.
        Files.write(dir.resolve("textmagic.json"), ("{\"entries\":[{\"topics\":[\"listening\"],\"heading\":\"Listen first\","
                + "\"url\":\"https://content-host.example/article/l\",\"sentences\":\"Say it back.\"}]}").getBytes(StandardCharsets.UTF_8));
        // Must be set before MainActivity starts so the answers are served from this folder.
        System.setProperty("stub.data", dir.toString());
        MainActivity main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class).putExtra("showCalorieTracker", true)).get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewAIActivity.class.getName(), opened.getComponent().getClassName());
        // MainActivity sends the "openAIPage" flag, which the class comment says its other openers
        // send too.
        assertTrue(opened.getBooleanExtra("openAIPage", false));
        return AppRun.start(NewAIActivity.class, opened).get();
    }

    private static LinearLayout ask(NewAIActivity ai, String question) {
        ((EditText) ai.findViewById(R.id.aiQuestion)).setText(question);
        ai.findViewById(R.id.aiAsk).performClick();
        return ai.findViewById(R.id.aiAnswers);
    }

    private static String first(LinearLayout answers) {
        // Returns "" instead of failing on an empty container, so waitFor can keep polling until
        // an answer arrives.
        return answers.getChildCount() == 0 ? "" : ((TextView) answers.getChildAt(0)).getText().toString();
    }

    @Test
    public void startWithShowCalorieTrackerOpensThePageWhichListsTheServersAnswers() throws Exception {
        NewAIActivity ai = openFromStart();
        LinearLayout answers = ask(ai, "listening");
        assertTrue(AppRun.waitFor(() -> first(answers).startsWith("Listen first"), 15000));
        // An answer shows the entry's heading and sentences on separate lines.
        assertEquals("Listen first\nSay it back.", first(answers));
        // Tapping an answer opens the entry's link with ACTION_VIEW.
        answers.getChildAt(0).performClick();
        Intent link = shadowOf(ai).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://content-host.example/article/l", link.getDataString());
    }

    @Test
    public void offlineOrUnansweredQuestionsSaySo() throws Exception {
        NewAIActivity ai = openFromStart();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Keeps the current network so the second half of the test can go back online.
        android.net.NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The offline message is checked without waiting, so it appears as soon as ask is pressed.
        assertEquals(ai.getString(R.string.no_internet), first(ask(ai, "listening")));

        shadowOf(cm).setActiveNetworkInfo(was);
        LinearLayout answers = ask(ai, "nothing like this");
        assertTrue(AppRun.waitFor(() -> first(answers).equals(ai.getString(R.string.ai_no_answer)), 15000));
        // A question with no matching topic leaves exactly one child, the no-answer message.
        assertEquals(1, answers.getChildCount());
    }
}
