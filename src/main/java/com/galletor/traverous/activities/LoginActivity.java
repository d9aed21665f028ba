package com.galletor.traverous.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;
import com.galletor.traverous.ui.DialogUtils;
import com.traverous.R;

import app.tracking.AnalyticsTracker;
import app.tracking.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Log-in and sign-up with a Parse username and password, or with Facebook through
 * ParseFacebookUtils. Started with shouldLogoutKey true (an invalid session), it logs the old
 * session out first. On success IS_LOGGED_IN is set, the installation and analytics learn the user,
 * and MainActivity opens.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Boolean extra: log the current user out before showing the form.
     */
    public static final String shouldLogoutKey = "shouldLogout";

    /**
     * Read by LoginFadeListener, which shows the register form when the login form has faded out.
     */
    View registerContainer;
    View loginContainer;

    private EditText loginUsernameInput, loginPasswordInput;
    private EditText registerNameInput, registerUsernameInput, registerEmailInput, registerPasswordInput;
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (getIntent().getBooleanExtra(shouldLogoutKey, false)) {
            AppUtils.logOut(this);
        }

        loginContainer = findViewById(R.id.login_container);
        registerContainer = findViewById(R.id.register_container);
        loginUsernameInput = findViewById(R.id.edt_login_username);
        loginPasswordInput = findViewById(R.id.edt_login_password);
        registerNameInput = findViewById(R.id.edt_register_name);
        registerUsernameInput = findViewById(R.id.edt_register_username);
        registerEmailInput = findViewById(R.id.edt_register_email);
        registerPasswordInput = findViewById(R.id.edt_register_password);
        // Usernames take the same characters as when they are changed on the profile.
        registerUsernameInput.setFilters(new InputFilter[]{AppUtils.inputFilter});

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_login_facebook).setOnClickListener(this);
        findViewById(R.id.txt_goto_register).setOnClickListener(this);
        findViewById(R.id.txt_goto_login).setOnClickListener(this);

        progressDialog = DialogUtils.createTextDialog(this, null, getString(R.string.login_progress));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                logIn();
                break;
            case R.id.btn_register:
                signUp();
                break;
            case R.id.btn_login_facebook:
                logInWithFacebook();
                break;
            case R.id.txt_goto_register:
                showRegisterForm();
                break;
            case R.id.txt_goto_login:
                registerContainer.setVisibility(View.GONE);
                loginContainer.setVisibility(View.VISIBLE);
                loginContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                break;
        }
    }

    /**
     * The login form fades out while already gone from the layout; LoginFadeListener then fades
     * the register form in.
     */
    private void showRegisterForm() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOut.setAnimationListener(new LoginFadeListener(this));
        loginContainer.startAnimation(fadeOut);
        loginContainer.setVisibility(View.GONE);
    }

    /**
     * Marks an empty field with an error; returns its trimmed text, or null when it is empty.
     */
    private String required(EditText input) {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            input.setError(getString(R.string.login_field_required));
            input.requestFocus();
            return null;
        }
        return text;
    }

    private void logIn() {
        String username = required(loginUsernameInput);
        if (username == null) return;
        String password = required(loginPasswordInput);
        if (password == null) return;

        progressDialog.show();
        ParseUser.logInInBackground(username.toLowerCase(), password, (user, e) -> {
            progressDialog.dismiss();
            if (user != null) {
                onSignedIn(false, null);
            } else {
                showError(e);
            }
        });
    }

    private void signUp() {
        String name = required(registerNameInput);
        if (name == null) return;
        String username = required(registerUsernameInput);
        if (username == null) return;
        // The email is required: the installation, OneSignal and Crashlytics all take the user's
        // email, and Parse refuses to put a null one into the installation.
        String email = required(registerEmailInput);
        if (email == null) return;
        String password = required(registerPasswordInput);
        if (password == null) return;

        ParseUser user = new ParseUser();
        user.setUsername(username.toLowerCase());
        user.setPassword(password);
        user.setEmail(email);
        user.put("name", name);

        progressDialog.show();
        user.signUpInBackground(e -> {
            progressDialog.dismiss();
            if (e == null) {
                onSignedIn(true, "username");
            } else {
                showError(e);
            }
        });
    }

    private void logInWithFacebook() {
        List<String> permissions = Arrays.asList("public_profile", "email", "user_gender");
        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, (user, e) -> {
            if (user == null) {
                showError(e);
            } else {
                onSignedIn(user.isNew(), "facebook");
            }
        });
    }

    private void showError(ParseException e) {
        String message = e == null ? getString(R.string.login_failed) : e.getMessage();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * newUser selects the analytics event: sign_up with its source, or login.
     */
    private void onSignedIn(boolean newUser, String source) {
        ParseUser user = ParseUser.getCurrentUser();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("IS_LOGGED_IN", true).apply();

        AppUtils.syncInstallation(getApplicationContext());
        AppUtils.reportLogin(user, ParseInstallation.getCurrentInstallation());
        AppUtils.updateCrashlyticsUser();

        AnalyticsTracker tracker = AnalyticsTracker.getInstance(this);
        if (newUser) {
            Bundle params = new Bundle();
            params.putString("param_sign_up_source", source);
            tracker.logEvent(this, "sign_up", params);
        } else {
            tracker.logEvent(this, "login", null);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
