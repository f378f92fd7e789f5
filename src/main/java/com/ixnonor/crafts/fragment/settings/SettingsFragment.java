/*
 * Builds the settings screen from one inflated layout and wires every card on it inside
 * onCreateView. It first reads the app's private SharedPreferences (named after the package) to
 * work out premium status, the notification switch and the theme choice. Each card is then shown,
 * hidden or relabelled, and given a click handler. Most handlers start another activity or an
 * external share or store intent, and some log an analytics event. Login and logout both go
 * through loginLauncher, whose result callback relabels the login card. Handlers read the
 * preference keys again at click time, so the labels stay in step with what they write.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

public class SettingsFragment extends Fragment {


    /**
     * The package-named preferences file, assigned at the start of onCreateView; every click
     * handler reads and writes through it, so none of them can run before view creation.
     */
    SharedPreferences prefs;
    View rootView;
    /**
     * True when any of the four purchase flags is set. It is computed once per view creation, so a
     * purchase made while this view exists only shows after the view is rebuilt.
     */
    boolean isPremium = false;
    TextView notificationText;
    /**
     * Snapshot of the "notification" key, used only to pick the first label; the toggle handler
     * reads the preference directly instead.
     */
    boolean notificationsEnabled = true;
    TextView darkThemeText;
    ScrollView scrollView;
    /**
     * Registered during view creation; both the sign-in path and the confirmed sign-out path
     * launch NewLoginActivity through it so the result returns to the callback below.
     */
    private ActivityResultLauncher<Intent> loginLauncher;
    /**
     * Kept as a field so the premium check further down can hide it.
     */
    ImageView removeAdsArrow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the host adds it to the
        // container.
        rootView = inflater.inflate(couples.relationship.coach.advice.R.layout.fragment_settings2, container, false);

        // The file name is the package name, so each app built from this code keeps its own store
        // while sharing the key names.
        prefs = requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // Example: only "monthlySubscribed" true gives isPremium true; all four false or absent
        // gives false.
        isPremium =prefs.getBoolean("purchased",false)||prefs.getBoolean("monthlySubscribed",false)||prefs.getBoolean("sixMonthSubscribed",false)||prefs.getBoolean("ConsumablePremiumFullApp",false);
        // The default of true means a fresh install starts with notifications on, unless the
        // permission check below turns the flag off.
        notificationsEnabled = prefs.getBoolean("notification", true);

        FirebaseUser currentUser;
        FirebaseAuth firebaseAuth;
        firebaseAuth = FirebaseAuth.getInstance();
        // Read once here to choose the first login label; the click handler queries FirebaseAuth
        // again, so it follows sign-ins made after this point.
        currentUser = firebaseAuth.getCurrentUser();
        CardView tellFriendCard = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.tellFriendRelative);
        CardView privacyPolicyCard = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.privacyPolicy);
        CardView TermsOfUse = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.TermsOfUse);
        CardView RateApp = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.RateApp);
        CardView more_apps = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.moreappsRelative);
        CardView RemoveAds = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.RemoveAds);
        CardView autoMay = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.autoMay);
        CardView changePrefs = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.changePrefs);
        CardView favs = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.favs);
        CardView changelanguage = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.changelanguage);
        CardView newCategory = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.newCategory);
        CardView darkTheme = (CardView) rootView.findViewById(couples.relationship.coach.advice.R.id.darkTheme);
        CardView cardlogin = rootView.findViewById(couples.relationship.coach.advice.R.id.cardLogin);
        CardView needHelp = rootView.findViewById(couples.relationship.coach.advice.R.id.NeedHelpRelative);

        removeAdsArrow = (ImageView) rootView.findViewById(couples.relationship.coach.advice.R.id.RemoveAdsarrow);
        scrollView = rootView.findViewById(couples.relationship.coach.advice.R.id.scrollView);

        // Hides the share and more-apps cards for one specific package name. If a view is absent,
        // the exception is caught and setup continues.
        try {
            if (getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")) {
                more_apps.setVisibility(View.GONE);
                tellFriendCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The login card is visible only for the listed package names and hidden for every
            // other build.
            if (getActivity().getPackageName().equals("men.hairstyle.haircut") ||
                    getActivity().getPackageName().equals("com.ixnonor.hairstyles") ||
                    getActivity().getPackageName().equals("men.hairstyle.haircut") ||
                    getActivity().getPackageName().equals("beauty.skin.care.app")) {
                cardlogin.setVisibility(View.VISIBLE);
            } else {
                cardlogin.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The help card is hidden for every build.
            needHelp.setVisibility(View.GONE);
            needHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A substring test: any package name containing "kids" hides the request-category card;
        // every other package shows it.
        if (getActivity().getPackageName().contains("kids")) {
            newCategory.setVisibility(View.GONE);
        } else {
            newCategory.setVisibility(View.VISIBLE);
        }

        try {
            // Example: a versionName of "2.3" gives the label "Version 2.3". On
            // NameNotFoundException the text view keeps its layout text.
            String vname = "Version " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;

            TextView versionTv = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.version);
            versionTv.setText(vname);

            // loadRobotoTypeface builds a new Typeface from the asset on each call, so every text
            // view below triggers its own load.
            Typeface roboto = loadRobotoTypeface(getContext());
            versionTv.setTypeface(roboto);

            Log.d("versionnum", "no: " + vname);

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            // An exception anywhere in this block skips every later step in it, including the
            // launcher registration and the first login label.
            TextView privacyPolicyText1 = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.privacyPolicyText1);
            privacyPolicyText1.setTypeface(loadRobotoTypeface(getContext()));
            TextView changelanguageText = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.changelanguageText);
            changelanguageText.setTypeface(loadRobotoTypeface(getContext()));
            TextView TermsOfUseText1 = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.TermsOfUseText1);
            TermsOfUseText1.setTypeface(loadRobotoTypeface(getContext()));
            TextView text1 = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.text1);
            text1.setTypeface(loadRobotoTypeface(getContext()));
            TextView newCategoryText = rootView.findViewById(couples.relationship.coach.advice.R.id.newCategoryText);
            newCategoryText.setTypeface(loadRobotoTypeface(getContext()));
            TextView cardLoginText = rootView.findViewById(couples.relationship.coach.advice.R.id.cardLoginText);
            cardLoginText.setTypeface(loadRobotoTypeface(getContext()));
            darkThemeText = rootView.findViewById(couples.relationship.coach.advice.R.id.darkThemearrow);
            darkThemeText.setTypeface(loadRobotoTypeface(getContext()));
            TextView text4 = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.text4);
            text4.setTypeface(loadRobotoTypeface(getContext()));
            TextView RemoveAdsText = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.RemoveAdsText);
            RemoveAdsText.setTypeface(loadRobotoTypeface(getContext()));
            // Premium users see the premium label instead of the remove-ads text.
            if (isPremium) {
                RemoveAdsText.setText(getString(couples.relationship.coach.advice.R.string.premium_user));
            }
            notificationText = rootView.findViewById(couples.relationship.coach.advice.R.id.autoMayarrow);
            notificationText.setTypeface(loadRobotoTypeface(getContext()));

            // The label comes from the snapshot first and may be overridden by the permission
            // check just below.
            if (notificationsEnabled) {
                notificationText.setText(getString(couples.relationship.coach.advice.R.string.notify_on));
            } else {
                notificationText.setText(getString(couples.relationship.coach.advice.R.string.notify_off));
            }
            try {
                // Without the POST_NOTIFICATIONS grant, the label becomes the plain "off" string
                // and the stored flag is forced to false, so the next tap on the card switches
                // notifications on. Only Resources.NotFoundException is caught here; other
                // exceptions reach the outer catch.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    notificationText.setText(getContext().getResources().getString(couples.relationship.coach.advice.R.string.off));
                    prefs.edit().putBoolean("notification", false).apply();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            TextView autoMayText = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.autoMayText);
            autoMayText.setTypeface(loadRobotoTypeface(getContext()));
            TextView favsText = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.favsText);
            favsText.setTypeface(loadRobotoTypeface(getContext()));
            TextView changePrefsText = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.changePrefsText);
            changePrefsText.setTypeface(loadRobotoTypeface(getContext()));

            // The callback captures cardLoginText from this block and relabels it from the
            // "status" extra that the login activity returns.
            loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK results are examined, so a cancelled login leaves the label
                    // unchanged. Example: status "signInSuccess" gives log_out, "signOutSuccess"
                    // gives login_signup, and null or any other value returns without a change.
                    if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
                        Intent data = result.getData();
                        String status = null;
                        if (data != null) {
                            status = data.getStringExtra("status");
                        }
                        Log.e("sajfkhldf", "" + status);
                        if ("signInSuccess".equals(status)) {
                            cardLoginText.setText(couples.relationship.coach.advice.R.string.log_out);
                        } else if ("signOutSuccess".equals(status)) {
                            cardLoginText.setText(couples.relationship.coach.advice.R.string.login_signup);
                        } else {
                            return;
                        }
                    }
                }
            });


            // When no user is signed in, the stored "userEmailId" is also reset to an empty string
            // on each view creation.
            if (currentUser != null) {
                cardLoginText.setText(getString(couples.relationship.coach.advice.R.string.log_out));
            } else {
                cardLoginText.setText(getString(couples.relationship.coach.advice.R.string.login_signup));
                prefs.edit().putString("userEmailId", "").apply();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        cardlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The signed-in state is checked at click time: with no user it goes straight to
                // sign-in, otherwise it asks for confirmation before signing out.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                    intent.putExtra("dataAction", "signIn");
                    intent.putExtra("fromWhichPage", "fromSettings");
                    loginLauncher.launch(intent);
                } else {
                    // The negative button has no listener, so "no" only dismisses the dialog.
                    new AlertDialog.Builder(requireContext())
                            .setTitle(getString(couples.relationship.coach.advice.R.string.confirm_logout))
                            .setMessage(getString(couples.relationship.coach.advice.R.string.are_you_sure_you_want_to_logout))
                            .setPositiveButton(requireContext().getResources().getString(couples.relationship.coach.advice.R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The sign-out is carried out by NewLoginActivity through the
                                    // "signOut" action; this fragment never calls FirebaseAuth to
                                    // sign out itself.
                                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                                    intent.putExtra("dataAction", "signOut");
                                    intent.putExtra("fromWhichPage", "fromSettings");
                                    loginLauncher.launch(intent);
                                }
                            })
                            .setNegativeButton(requireContext().getResources().getString(couples.relationship.coach.advice.R.string.no), null)
                            .show();

                }
            }
        });


        // A disabled view does not deliver clicks, so the remove-ads listener set further down is
        // not reached for premium users.
        if (isPremium) {
            removeAdsArrow.setVisibility(View.GONE);
            RemoveAds.setEnabled(false);
        }

        try {
            // "themeOfApp" uses -1 for Auto, whether the key is absent or was stored that way.
            // MODE_NIGHT_YES gives "Dark" and MODE_NIGHT_NO gives "Light"; any other stored value
            // leaves the layout's text. The labels are fixed English strings, not resources.
            if (prefs.getInt("themeOfApp", -1) == -1) {
                darkThemeText.setText("Auto");
            } else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_YES) {
                darkThemeText.setText("Dark");
            } else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_NO) {
                darkThemeText.setText("Light");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            darkTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Premium is checked again here from the live flags, not from isPremium. A
                        // non-premium user gets a dialog whose one button opens the premium
                        // screen, and the method returns before the theme changes.
                        if (!prefs.getBoolean("purchased", false) &&
                                !prefs.getBoolean("monthlySubscribed", false) &&
                                !prefs.getBoolean("sixMonthSubscribed", false)) {
                            if (!prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getString(couples.relationship.coach.advice.R.string.discovered_premium));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(couples.relationship.coach.advice.R.string.get_it_now),
                                        (dialog, which) -> openPremiumScreen(dialog, which));
                                alertDialog.show();
                                return;
                            }
                        }
                        // Each tap cycles the theme Auto → Dark → Light → Auto. Example: stored -1
                        // writes MODE_NIGHT_YES, applies it and shows "Dark". Auto is stored as
                        // -1, not MODE_NIGHT_FOLLOW_SYSTEM, so the label code above reads the same
                        // sentinel. setDefaultNightMode applies to running AppCompat activities,
                        // which can recreate the host and rebuild this view.
                        if (prefs.getInt("themeOfApp", -1) == -1) {
                            prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_YES).apply();
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            darkThemeText.setText("Dark");
                        } else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_YES) {
                            prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_NO).apply();
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            darkThemeText.setText("Light");
                        } else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_NO) {
                            prefs.edit().putInt("themeOfApp", -1).apply();
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                            darkThemeText.setText("Auto");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });
        } catch (Exception e) {
            Log.d("settingstheme", "error: " + e.getMessage());
            e.printStackTrace();
        }


        RemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is written as false on every tap, before the onboarding screen opens.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();

                try {
                    // The "fromCardView" extra is the same one openPremiumScreen sends, so both
                    // paths open the same premium entry.
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(intent);
                    Log.d("clickedcard", "ads");
                    try {
                        Bundle bundle = new Bundle();
                        // The event's "language" parameter comes from "languageset" in the same
                        // preferences file, defaulting to "en". The inner try keeps an analytics
                        // failure from reaching the outer handler after the screen has already
                        // started.
                        bundle.putString("language", getActivity()
                                .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        newCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens SignupActivity and logs the request-category analytics event with the
                    // same language parameter.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);

                    startActivity(intent);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getActivity()
                                .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        autoMay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is read at click time. Example: false sets the label to
                // notify_on and writes true; true sets notify_off and writes false.
                if (!prefs.getBoolean("notification", true)) {

                    notificationText.setText(getString(couples.relationship.coach.advice.R.string.notify_on));

                    prefs.edit().putBoolean("notification", true).apply();
                    // Turning notifications on does not request the permission here. On API 33 and
                    // up, with the grant still missing, it resets NotifyPermissionAsked to false,
                    // so that MainActivity asks again on its next start.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            try {
                                prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.d("notificatonis", "f " + prefs.getBoolean("notification", true));
                } else {
                    if (prefs.getBoolean("notification", true)) {
                        notificationText.setText(getString(couples.relationship.coach.advice.R.string.notify_off));
                        prefs.edit().putBoolean("notification", false).apply();
                        Log.d("notificatonis", "t " + prefs.getBoolean("notification", true));
                    }
                }

                Log.d("clickedcard", "notification");
            }
        });
        // Opens the onboarding screen with a "changePrefs" extra instead of the premium extra, so
        // that screen can tell the two entries apart.
        changePrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        try {

            // This is overridden just below: the "multiplelanguages" flag, false by default,
            // decides the final visibility, so the card stays hidden unless the flag was set.
            changelanguage.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("premiumidVals", "5 multiplelanguages: " + prefs.getBoolean("multiplelanguages", false));
        if (prefs.getBoolean("multiplelanguages", false)) {
            changelanguage.setVisibility(View.VISIBLE);
        } else {
            changelanguage.setVisibility(View.GONE);
        }

        // Opens LanguageActivity and logs the language-chooser analytics event.
        changelanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getActivity()
                                .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        privacyPolicyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // PrivacyAndTerms is shared by this card and the next one; the extra
                    // ("privacy" here, "termsofuse" there) tells it which document to show.
                    Intent i = new Intent(getContext(), PrivacyAndTerms.class);

                    i.putExtra("privacy", "privacy");
                    startActivity(i);
                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent i = new Intent(getContext(), PrivacyAndTerms.class);

                    i.putExtra("termsofuse", "termsofuse");
                    startActivity(i);
                    Log.d("clickedcard", "terms of use");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Started through the host activity; a failure, including a detached fragment
                    // with a null activity, is only printed.
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        tellFriendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "tell friends");
                    // A plain-text ACTION_SEND carrying the store listing URL, built from the
                    // running package name. The chooser lets the user pick the app that sends it.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");

                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());

                    startActivity(Intent.createChooser(sendIntent, "Enjoy this awesome app"));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "rate app");
                    // The toast is shown before the store opens, so it stays visible even if the
                    // fallback path is taken.
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    // The market: scheme is tried first. NO_HISTORY keeps the store out of this
                    // app's back stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate
                    // task.
                    Uri marketUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle market: links, ActivityNotFoundException falls
                        // back to the web listing for the same package.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        more_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    // Opens a fixed developer listing page; any failure is printed, and the click
                    // is still logged afterwards.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Log.d("clickedcard", "more apps");
            }
        });


        try {
            // Applies the same ripple drawable as a foreground to each card, giving touch
            // feedback; one failed lookup skips the cards after it.
            privacyPolicyCard.setForeground(ResourcesCompat.getDrawable(getResources(), couples.relationship.coach.advice.R.drawable.ripple, null));
            TermsOfUse.setForeground(ResourcesCompat.getDrawable(getResources(), couples.relationship.coach.advice.R.drawable.ripple, null));
            tellFriendCard.setForeground(ResourcesCompat.getDrawable(getResources(), couples.relationship.coach.advice.R.drawable.ripple, null));
            newCategory.setForeground(ResourcesCompat.getDrawable(getResources(), couples.relationship.coach.advice.R.drawable.ripple, null));
            more_apps.setForeground(ResourcesCompat.getDrawable(getResources(), couples.relationship.coach.advice.R.drawable.ripple, null));
            RateApp.setForeground(ResourcesCompat.getDrawable(getResources(), couples.relationship.coach.advice.R.drawable.ripple, null));
            RemoveAds.setForeground(ResourcesCompat.getDrawable(getResources(), couples.relationship.coach.advice.R.drawable.ripple, null));
            favs.setForeground(ResourcesCompat.getDrawable(getResources(), couples.relationship.coach.advice.R.drawable.ripple, null));
            darkTheme.setForeground(ResourcesCompat.getDrawable(getResources(), couples.relationship.coach.advice.R.drawable.ripple, null));
            try {
                // Has its own catch, so a missing drawable here is handled separately from the
                // outer block.
                autoMay.setForeground(ResourcesCompat.getDrawable(getResources(), couples.relationship.coach.advice.R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }

    /**
     * The asset is loaded from the context's assets on every call, with no caching.
     */
    public Typeface loadRobotoTypeface(Context context) {
            return  Typeface.createFromAsset(context.getAssets(),  "Roboto-Regular.ttf" );
    }

    /**
     * Called from the theme gate's dialog. It dismisses the dialog, then opens the same premium
     * screen as the remove-ads card, but without that card's preference write and analytics event.
     */
    private void openPremiumScreen(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
            intent.putExtra("fromCardView", "fromCardView");
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
