/*
 * Performs a Firebase email/password sign-in or a sign-out for the caller and reports the outcome
 * as the activity result. onCreate picks the path before any layout is set: sign-out, and an
 * already existing session, finish at once through finishWith. Only otherwise is the form inflated
 * and wired to signIn. signIn checks the fields locally, then waits for the Firebase task; the
 * email pref is written on success, and logEvent reads the caller tag from the launching intent.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import couples.relationship.coach.advice.R;

/**
 * Signs the user in or out through Firebase Auth, as extra "dataAction" asks ("signIn" or
 * "signOut"; "fromWhichPage" names the caller). Sign-in shows an email/password form; sign-out
 * needs no screen. Both end with RESULT_OK and extra "status" = "signInSuccess" /
 * "signOutSuccess"; leaving the form with back gives RESULT_CANCELED. The signed-in email is kept
 * in pref "userEmailId" ("" after sign-out).
 */
public class NewLoginActivity extends AppCompatActivity {

    EditText emailInput;
    EditText passwordInput;
    Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("dataAction");

        // Any dataAction other than "signOut", including a missing one, takes the sign-in path.
        if ("signOut".equals(action)) {
            FirebaseAuth.getInstance().signOut();
            // apply() writes in the background; the activity finishes right after without waiting
            // for it.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("userEmailId", "").apply();
            logEvent("signOutSuccess");
            finishWith("signOutSuccess");
            return;
        }
        // This shortcut returns signInSuccess without logging an analytics event, unlike a sign-in
        // through the form.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // already signed in: nothing to ask
            finishWith("signInSuccess");
            return;
        }

        setContentView(R.layout.activity_new_login);
        emailInput = findViewById(R.id.loginEmail);
        passwordInput = findViewById(R.id.loginPassword);
        signInButton = findViewById(R.id.loginButton);
        // Prefills the last signed-in email; after a sign-out the pref is "" and the field starts
        // empty.
        emailInput.setText(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("userEmailId", ""));
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    void signIn() {
        final String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Email is checked first, then password, and each clears its error once it passes, so at
        // most one field error is shown per tap.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.account_invalid_email));
            return;
        }
        emailInput.setError(null);
        if (password.isEmpty()) {
            passwordInput.setError(getString(R.string.account_empty_password));
            return;
        }
        passwordInput.setError(null);
        // Disabled while the request is in flight so repeated taps cannot start parallel sign-ins;
        // the callback re-enables it whatever the outcome.
        signInButton.setEnabled(false);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        signInButton.setEnabled(true);
                        if (task.isSuccessful()) {
                            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
                                    .putString("userEmailId", email).apply();
                            logEvent("signInSuccess");
                            finishWith("signInSuccess");
                        } else {
                            // On failure the form stays open with its inputs so the user can
                            // retry, and no result is set.
                            Toast.makeText(NewLoginActivity.this, R.string.account_sign_in_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    void finishWith(String status) {
        Intent data = new Intent();
        data.putExtra("status", status);
        setResult(RESULT_OK, data);
        finish();
    }

    void logEvent(String name) {
        try {
            Bundle bundle = new Bundle();
            // If the caller gave no fromWhichPage, this parameter is null.
            bundle.putString("fromWhichPage", getIntent().getStringExtra("fromWhichPage"));
            bundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(this).logEvent(name, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
