/*
 * Collects an email address, checks it and posts it as the "email" parameter of a login request
 * built on AuthActivity's auth flow. A valid address then passes a network check, with a retry
 * dialog when offline, before startSignIn hands the POST to startAuthProcess. AuthActivity's
 * callbacks then open VerifyActivity whether the user is new or already known.
 */
package com.vellevo.ggmobile.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.VolleyGsonRequest;
import com.vellevo.ggmobile.module.Login;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.NetworkUtils;
import com.vellevo.ggmobile.utils.When;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_sign_in)
public class LoginActivity extends AuthActivity implements View.OnClickListener {

    @InjectView(R.id.sign_in_email)
    private EditText emailView;
    /**
     * Request code matched in onRequestPermissionsResult. A grant there goes straight on to sign.
     */
    private static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.sign_in_btn).setOnClickListener(this);
        findViewById(R.id.sign_up_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_btn) {
            tryToSignIn();
        } else if (v.getId() == R.id.sign_up_btn) {
            // Finishing returns the user to the previous screen in the task.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void startNextActivity() {
        startActivity(new Intent(LoginActivity.this, VerifyActivity.class));
    }

    @Override
    protected void userAlreadyExists() {
        // Same target as startNextActivity, so an existing account also goes on to verification.
        startActivity(new Intent(LoginActivity.this, VerifyActivity.class));
    }

    @Override
    protected VolleyGsonRequest<Login> attachParams(VolleyGsonRequest<Login> request) {
        // The email is added before the call to super.attachParams.
        request.addParam("email", emailView.getText().toString());
        return super.attachParams(request);
    }

    private void tryToSignIn() {
        // Empty input and malformed input get different error messages. Only an address that
        // passes both checks leads to a request.
        if (When.isEmpty(emailView.getText().toString())) {
            showEditError(emailView, R.string.please_enter_your_email_address);
        } else if (!When.isEmail(emailView.getText().toString())) {
            showEditError(emailView, R.string.please_enter_a_valid_email_address);
        } else {
            sign();
        }
    }

    private void goToPermissionsSettingsScreen() {
        Intent i = new Intent();
        // Opens the system details page for this package, where the user can change its
        // permissions.
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        i.setData(uri);
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_GET_ACCOUNTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sign();
                }
            } break;
        }
    }

    private void sign() {
        // When offline, the retry action reruns validation as well as the network check. The
        // cancel action leaves the screen as it is.
        if (!NetworkUtils.hasNetworkConnection(getApplicationContext())) {
            DialogUtils.networkError(LoginActivity.this, new Runnable() {
                @Override
                public void run() {
                    tryToSignIn();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // do nothing
                }
            });
        } else {
            startSignIn();
        }
    }

    private void startSignIn() {
        RequestBuilder<Login> builder = new RequestBuilder<>(Login.class);
        // The login URL comes from the config inherited from AuthActivity, and authListener
        // receives the reply.
        builder.setUrl(config.getLoginURL());
        builder.setVolleyListener(authListener);
        startAuthProcess(builder.buildPOST());
    }
}
