/*
 * Exercises the new-category request form. Each test types a category and an email, clicks the
 * submit button and checks field errors, toasts, the button's enabled state and whether the
 * activity finishes. A valid request is checked from both sides: the form closes, and lastRecord
 * reads what the server logged for the endpoint, one JSON object per line. A failing request is
 * forced by pointing Ion's default instance at a dead secure proxy, which is undone in finally.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import couples.relationship.coach.advice.R;
import testing.AppRun;

/** The "request a new category" form, opened by Settings' newCategory card (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    /**
     * A new activity is started for every test in setUp, so no error or text carries over between
     * tests.
     */
    private SignupActivity form;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        form = AppRun.start(SignupActivity.class, AppRun.intent(SignupActivity.class)).get();
    }

    /**
     * Each call overwrites both fields and submits, so calling it again in one test is a fresh
     * attempt on the same form.
     */
    private void fill(String category, String email) {
        ((EditText) form.findViewById(R.id.user_name)).setText(category);
        ((EditText) form.findViewById(R.id.input_email)).setText(email);
        form.findViewById(R.id.btn_signup).performClick();
    }

    private CharSequence error(int id) {
        // getError is null when no error is set, which is how the later checks see that a field's
        // error was cleared.
        return ((TextView) form.findViewById(id)).getError();
    }

    /** The last request the content server's stand-in recorded for this endpoint. */
    private static JsonObject lastRecord() throws Exception {
        // The folder comes from the stub.records system property, with target/stub-records as
        // default, and the file is named after the endpoint.
        Path file = Paths.get(System.getProperty("stub.records", "target/stub-records"), "makeup_json.jsonl");
        if (!Files.exists(file)) return null;
        List<String> lines = Files.readAllLines(file);
        // Null for an empty file; otherwise only the last line is parsed. With three logged
        // requests that is index 2, the most recent.
        return lines.isEmpty() ? null : JsonParser.parseString(lines.get(lines.size() - 1)).getAsJsonObject();
    }

    @Test
    public void validRequestIsPostedAndTheFormCloses() throws Exception {
        // The nanoTime suffix makes the category unique, so the last record can be matched to this
        // run and not to one left by an earlier run.
        String category = "Long distance " + System.nanoTime();
        fill(category, "ann@example.com");
        // Disabled right after the click while the request is pending, which blocks a double
        // submit.
        assertFalse(form.findViewById(R.id.btn_signup).isEnabled());
        assertTrue("closed after the answer", AppRun.waitFor(form::isFinishing, 20000));

        JsonObject record = lastRecord();
        // The posted fields sit under "form", while "bolton" and "accepted" sit at the top level
        // of the record.
        JsonObject sent = record.getAsJsonObject("form");
        assertEquals(category, sent.get("categoryRequest").getAsString());
        assertEquals("ann@example.com", sent.get("email").getAsString());
        assertEquals("signup", sent.get("action").getAsString());
        // Newsletter is posted as the string "0", not as a number or a boolean.
        assertEquals("0", sent.get("newsletter").getAsString());
        assertEquals("couples.relationship.coach.advice", sent.get("appname").getAsString());
        assertEquals("couples-coach", record.get("bolton").getAsString());
        assertTrue(record.get("accepted").getAsBoolean());
    }

    @Test
    public void aFailedRequestKeepsTheFormOpenForAnotherTry() throws Exception {
        Ion.getDefault(form).configure().proxySecure("127.0.0.1", 1);  // nothing listens there: the request fails
        try {
            fill("Parenting", "ann@example.com");
            // The button coming back enabled is the sign that the failure was handled. The form
            // must then stay open and show the no_internet toast.
            assertTrue(AppRun.waitFor(() -> form.findViewById(R.id.btn_signup).isEnabled(), 20000));
            assertFalse(form.isFinishing());
            assertEquals(form.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restoring the proxy matters because Ion.getDefault is shared, and later requests
            // from it would fail too.
            Ion.getDefault(form).configure().disableSecureProxy();
        }
    }

    @Test
    public void badEmailOrEmptyCategoryIsRefusedBeforeSending() throws Exception {
        // Both fields are invalid at once: both errors show together with the failure toast, and
        // the button stays enabled since nothing was sent.
        fill("", "not-an-email");
        assertEquals("enter a valid email address", error(R.id.input_email).toString());
        assertEquals("Cannot be empty", error(R.id.user_name).toString());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.btn_signup).isEnabled());

        // A category of spaces counts as empty, so the text is trimmed before the check; the valid
        // email's earlier error is cleared.
        fill("   ", "ann@example.com");
        assertNull(error(R.id.input_email));
        assertEquals("Cannot be empty", error(R.id.user_name).toString());

        fill("Parenting", "");
        assertNull(error(R.id.user_name));
        assertEquals("enter a valid email address", error(R.id.input_email).toString());
        // Waits one second so that a request sent by mistake would have time to close the form
        // before the final check.
        AppRun.waitFor(() -> false, 1000);
        assertFalse(form.isFinishing());
    }
}
