/*
 * Runs a signup form that validates the email and category fields, then posts them to a remote
 * endpoint. onCreate binds the views and wires the button to submitSignup. submitSignup calls
 * validateInputs, disables the button and sends a form-encoded POST with Ion. The callback
 * re-enables the button, then either shows a network toast and keeps the form, or closes the
 * activity.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import couples.relationship.coach.advice.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class SignupActivity extends AppCompatActivity {
    /**
     * Each view field is assigned in onCreate; a method that runs before onCreate would find them
     * null.
     */
    TextView loginLink;
    /**
     * Bound to the user_name view; its trimmed text is sent as categoryRequest.
     */
    EditText categoryInput;
    EditText nameInput, surnameInput, addressInput, emailInput;
    EditText mobileInput, passwordInput, confirmPasswordInput;
    Button signupButton;

    /**
     * Set in submitSignup only after validation passes, so these fields hold the last submitted
     * values rather than the current form text.
     */
    String fullName;
    String selectedCategory;

    /**
     * Called when validation fails; re-enabling the button lets the user correct the fields and
     * submit again.
     */
    public void showLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }
    public void submitSignup() {
        // Validation runs before the button is disabled, so a rejected form never leaves the
        // button stuck off.
        if (!validateInputs()) {
            showLoginFailed();
            return;
        }
        // Blocks repeat taps while the request is in flight; the callback turns it back on.
        signupButton.setEnabled(false);
        String name = nameInput.getText().toString().trim();
        String surname = surnameInput.getText().toString().trim();
        String category = categoryInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String phone = mobileInput.getText().toString().trim();
        String pass = passwordInput.getText().toString().trim();
        String confpass = confirmPasswordInput.getText().toString().trim();

        selectedCategory = category;
        fullName = name + " " + surname;

        // Each value is wrapped in a one-element list because setBodyParameters takes a multimap
        // and sends it as a form body.
        Map<String, List<String>> params = new HashMap<>();
        params.put("action", Arrays.asList("signup"));
        params.put("email", Arrays.asList(email));
        params.put("categoryRequest", Arrays.asList(category));

        CheckBox emailchk = findViewById(R.id.checkbox_verify);
        // The newsletter flag is always sent: "1" when the box is ticked and "0" otherwise.
        if (emailchk.isChecked()) {
            params.put("newsletter", Arrays.asList("1"));
        }
        else {
            params.put("newsletter", Arrays.asList("0"));
        }
        params.put("appname", Arrays.asList(getPackageName()));
        Ion.with(getApplicationContext())
                .load("POST", "https://recipes.example/otherapps/videoFeeds/makeup_json.php")
                .setHeader("bolton", getString(R.string.colour))
                .setBodyParameters(params)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The button is re-enabled before the error check, so it is usable again
                        // after both success and failure.
                        try {
                            signupButton.setEnabled(true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // A failed request keeps the form and its input for another try.
                        if (e != null) {
                            Toast.makeText(getBaseContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Any response without a transport error closes the screen, because the
                        // returned JSON is never inspected.
                        try {
                            finish();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    public boolean validateInputs() {
        boolean valid = true;
        // Trimmed, so a category of only spaces counts as empty and is rejected.
        String category = categoryInput.getText().toString().trim();
        String name = nameInput.getText().toString();
        String surname = surnameInput.getText().toString();
        String address = addressInput.getText().toString();
        String email = emailInput.getText().toString();
        String phone = mobileInput.getText().toString();
        String pass = passwordInput.getText().toString();
        String confpass = confirmPasswordInput.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError("enter a valid email address");
            valid = false;
        } else {
            emailInput.setError(null);
        }

        if (!category.isEmpty()) {
            categoryInput.setError(null);
        } else {
            categoryInput.setError("Cannot be empty");
            valid = false;
        }
        return valid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is locked before super.onCreate so the layout is built in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        categoryInput = findViewById(R.id.user_name);
        nameInput = findViewById(R.id.input_name);
        surnameInput = findViewById(R.id.input_second_name);
        addressInput = findViewById(R.id.input_address);
        emailInput = findViewById(R.id.input_email);
        mobileInput = findViewById(R.id.input_mobile);
        passwordInput = findViewById(R.id.input_password);
        confirmPasswordInput = findViewById(R.id.input_reEnterPassword);
        signupButton = findViewById(R.id.btn_signup);
        loginLink = findViewById(R.id.link_login);
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });
    }
}
