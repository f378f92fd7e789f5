/*
 * Gates the community content on the Firebase user. showForUser runs on every resume and when the
 * login activity returns. With no user it hides the web view and shows the popup. With a user it
 * dismisses the popup and loads the page once per view. contentLoaded ties the page load to the
 * current view, the popup is created on first need and dropped with the view, and the login result
 * only triggers a re-check of the user.
 */
package com.ixnonor.crafts.fragment.community;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;

import appgroups.AppWebViewClient;
import config.AppConfig;
import couples.relationship.coach.advice.R;
import popups.LoginPopupDialog;

/**
 * The community ("hot and new") tab, also hosted by CommunityActivity. It is for signed-in users:
 * while nobody is signed in it shows LoginPopupDialog, whose button calls signIn(); once signed
 * in, the popup goes and the content shows (the bundled page with apppage=hotAndNew).
 */
public class CommunityFragment extends Fragment {

    SharedPreferences prefs;
    TextView userText;
    WebView webView;
    LoginPopupDialog loginPopup;
    boolean contentLoaded = false;
    private ActivityResultLauncher<Intent> loginLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because result launchers must be registered before the fragment
        // starts; signIn reuses this one later.
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The result can arrive while there is no view; the showForUser call in
                        // onResume then covers it.
                        if (getView() != null) {
                            showForUser();
                        }
                    }
                });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE);
        userText = view.findViewById(R.id.communityUser);
        webView = view.findViewById(R.id.communityWebView);
        // Reset for every new view, since the new WebView has loaded nothing yet.
        contentLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // read again each time: the user may have signed in or out elsewhere (Settings)
        showForUser();
    }

    /** Starts the sign-in; the popup's button calls this. */
    public void signIn() {
        Intent intent = new Intent(getContext(), NewLoginActivity.class);
        intent.putExtra("dataAction", "signIn");
        intent.putExtra("fromWhichPage", "fromCommunity");
        loginLauncher.launch(intent);
    }

    void showForUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            userText.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            // Built once and reused while the view lives; the fragment itself is passed so the
            // popup's button can call signIn.
            if (loginPopup == null) {
                loginPopup = new LoginPopupDialog(requireContext(), requireActivity(),
                        getResources().getDisplayMetrics().widthPixels, this);
            }
            // Checked first so that repeated resumes do not show the dialog again.
            if (!loginPopup.isShowing()) {
                loginPopup.show();
            }
        } else {
            if (loginPopup != null && loginPopup.isShowing()) {
                loginPopup.dismiss();
            }
            // The signed-in email goes through a format string, so a user without an email gets
            // null formatted in.
            userText.setText(getString(R.string.community_signed_in_as, user.getEmail()));
            userText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            // Loading only once per view keeps a resume from reloading the page and losing its
            // place.
            if (!contentLoaded) {
                loadContent();
            }
        }
    }

    void loadContent() {
        try {
            // buildParams output is appended straight after the asset path and then followed by
            // &apppage, so that output has to begin the query.
            String url = "file:///android_asset/onboarding/newhome.html"
                    + new AppConfig(requireContext(), null, null).buildParams(requireContext())
                    + "&apppage=hotAndNew";
            // Night mode in the current configuration adds a bare dark flag to the query.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                url += "&dark";
            }
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.setWebViewClient(new AppWebViewClient(requireActivity(), requireContext(), prefs,
                    requireContext().getPackageName()));
            webView.loadUrl(url);
            // Set only after loadUrl is reached; a failure leaves it false, so the next
            // showForUser tries again.
            contentLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // the popup belongs to this screen: don't leave its window behind
        if (loginPopup != null && loginPopup.isShowing()) {
            loginPopup.dismiss();
        }
        // Cleared so that a later view builds a new popup for its own window.
        loginPopup = null;
        super.onDestroyView();
    }
}
