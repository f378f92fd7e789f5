/*
 * Tests the community content that sits behind sign-in, reached two ways: through
 * CommunityActivity, opened by MainActivity's /hotAndNew link, and through the community tab in
 * MainActivity's menu. signIn fills in and submits NewLoginActivity; when a host screen made the
 * request, it hands the login result back to that host. assertContentShown then checks the
 * signed-in label and the URL of the community page in the WebView. FirebaseAuth is signed out
 * after each test so that one test's sign-in does not carry into the next.
 */
package com.ixnonor.crafts.fragment.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import couples.relationship.coach.advice.R;
import popups.LoginPopupDialog;
import testing.AppRun;

/** The community screen: the /hotAndNew link (CommunityActivity) and the community tab. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Runs the sign-in screen as the user would and hands its result to the screen that asked. */
    private static void signIn(Activity host, Intent request) {
        // setup() runs the login screen through its full start-up before the fields are filled in.
        ActivityController<NewLoginActivity> login = Robolectric.buildActivity(NewLoginActivity.class, request).setup();
        ((EditText) login.get().findViewById(R.id.loginEmail)).setText("bea@example.com");
        ((EditText) login.get().findViewById(R.id.loginPassword)).setText("secret1");
        login.get().findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login screen must finish with RESULT_OK before its result intent is passed on.
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        if (host != null) {
            // The result is delivered for the original request intent, so the host receives it as
            // the answer to its own request.
            shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(login.get()).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertContentShown(Activity screen) {
        TextView user = screen.findViewById(R.id.communityUser);
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals("Signed in as bea@example.com", user.getText().toString());
        String url = shadowOf((WebView) screen.findViewById(R.id.communityWebView)).getLastLoadedUrl();
        // The community page is the bundled newhome.html asset, loaded with a package parameter
        // and apppage=hotAndNew.
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/newhome.html?package="));
        assertTrue(url, url.contains("&apppage=hotAndNew"));
    }

    @Test
    public void hotAndNewLinkAsksToSignInThenShowsTheContent() throws Exception {
        Intent link = AppRun.intent(MainActivity.class).putExtra("link", "https://deeplinks.example/hotAndNew");
        MainActivity main = AppRun.start(MainActivity.class, link).get();
        Intent[] next = new Intent[1];
        // next is a one-element array so that the lambda can store the intent it finds. This waits
        // up to 5 s for MainActivity to start something.
        assertTrue(AppRun.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertEquals(CommunityActivity.class.getName(), next[0].getComponent().getClassName());

        // The recorded intent is started here by hand, because Robolectric only records activity
        // starts and does not run them.
        CommunityActivity community = AppRun.start(CommunityActivity.class, next[0]).get();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof LoginPopupDialog);
        assertTrue(popup.isShowing());
        // Before sign-in, the LoginPopupDialog is showing and the WebView stays hidden.
        assertEquals(View.GONE, community.findViewById(R.id.communityWebView).getVisibility());

        popup.findViewById(R.id.signInButton).performClick();
        Intent request = shadowOf(community).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), request.getComponent().getClassName());
        // The popup's button opens NewLoginActivity with dataAction set to "signIn".
        assertEquals("signIn", request.getStringExtra("dataAction"));
        signIn(community, request);
        // Once the result arrives, the popup is dismissed and the community content is shown.
        assertFalse(popup.isShowing());
        assertContentShown(community);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void communityTabShowsTheContentToASignedInUser() throws Exception {
        // The host is null here, because the user signs in as if from settings and no screen is
        // waiting for the result.
        signIn(null, AppRun.intent(NewLoginActivity.class).putExtra("dataAction", "signIn").putExtra("fromWhichPage", "fromSettings"));
        Context app = RuntimeEnvironment.getApplication();
        // the tab is kept when the server's splash flags said showNewAndHot (stored by an earlier start)
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showNewAndHot", true).commit();
        MainActivity main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class)).get();
        NavigationView menu = main.findViewById(R.id.navigation_view_keto);
        if (menu.getVisibility() != View.VISIBLE) menu = main.findViewById(R.id.navigation_view_premium);
        assertNotNull("community tab", menu.getMenu().findItem(R.id.communityFragment));
        // Selects the tab through its menu item, then waits up to 5 s for communityUser to become
        // visible.
        menu.getMenu().performIdentifierAction(R.id.communityFragment, 0);
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.communityUser) != null
                && main.findViewById(R.id.communityUser).getVisibility() == View.VISIBLE, 5000));
        assertContentShown(main);
        Dialog popup = ShadowDialog.getLatestDialog();
        // The user is already signed in, so no sign-in popup may be showing.
        assertFalse(popup instanceof LoginPopupDialog && popup.isShowing());
    }
}
