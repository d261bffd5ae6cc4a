/*
 * Lets a subclass sign a user in or up and handle the server's login answer. A subclass passes its
 * request to startAuthProcess, which adds the product family parameter when one is configured,
 * queues the request and shows a progress dialog. The authListener built in onCreate dismisses
 * that dialog on any answer, saves a successful login in settings, and then calls either
 * userAlreadyExists or startNextActivity; a failed login or network error shows an alert. Which of
 * the two hooks runs depends on mCallingChild and on the response's new-user flag.
 */
package com.vellevo.ggmobile.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;

import com.android.volley.VolleyError;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.VolleyGsonRequest;
import com.vellevo.ggmobile.api.VolleyListener;
import com.vellevo.ggmobile.module.Login;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.UserCheckerUtils;
import com.vellevo.ggmobile.utils.When;

import java.net.URLEncoder;

public abstract class AuthActivity extends BaseDialogActivity {

    /**
     * When this is a SignUpActivity, a successful answer for an existing account goes to
     * userAlreadyExists instead of the next screen; when it is null, every success takes the
     * normal path.
     */
    protected AuthActivity mCallingChild;
    protected Toolbar toolbar;
    @Inject
    protected VellevoSettings settings;
    @Inject
    protected VellevoConfig config;
    protected VolleyListener<Login> authListener;

    abstract protected void startNextActivity();

    abstract protected void userAlreadyExists();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        authListener = new VolleyListener<Login>() {

            @Override
            public void onResponse(Login response) {
                dismissDialog();
                if (When.notNull(response)) {
                    if (response.getStatus()) {
                        // getEmail returns null unless a subclass overrides it, so by default the
                        // response keeps its own email. The login holds it URL-encoded, as the
                        // server sends it.
                        if (When.isUsable(getEmail())){
                            response.setEmail(URLEncoder.encode(getEmail()));
                        }
                        // The login is stored before either branch, so userAlreadyExists also runs
                        // with the account already saved.
                        settings.setLogin(response);
                        // For example, signing up with an address the server reports as not new
                        // gives getIsNewUser() false, so userAlreadyExists runs; from any other
                        // screen the same answer checks the offer and moves on.
                        if (	When.notNull(mCallingChild) && 
                                mCallingChild.getClass().equals(SignUpActivity.class) && 
                                response.getIsNewUser() == false) {
                            userAlreadyExists();
                        } else {
                            UserCheckerUtils.checkUserOffer(config);
                            startNextActivity();                            
                        }
                        
                    } else {
                        // The server sends its errors as HTML, and the "__all__" marker is
                        // stripped before the text is rendered.
                        alert(Html.fromHtml(response.getErrors().replace("__all__","")));
                    }
                } else {
                    shortToast("Error reading response");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                alert(error.getLocalizedMessage());
            }
        };

    }

    @Override
    protected void onDestroy() {
        // Dropping the listener here stops this activity from holding it after it is destroyed.
        authListener = null;
        super.onDestroy();
    }

    /**
     * The dialog is skipped while the activity is finishing, because a dialog cannot be attached
     * to a window that is going away.
     */
    protected void alert(CharSequence message) {
        if (!isFinishing()) {
            DialogUtils.alert(this, message);
        }
    }

    protected String getEmail(){return null;}

    /**
     * The progress dialog is stored through setDialog so that the listener's dismissDialog can
     * close it, whichever way the request ends.
     */
    protected void startAuthProcess(VolleyGsonRequest<Login> request) {
        API.getRequestQueue().add(attachParams(request));
        setDialog(DialogUtils.progress(this, R.string.please_wait));
    }

    protected VolleyGsonRequest<Login> attachParams(VolleyGsonRequest<Login> request) {
        String product_family=this.config.productFamily();
        // The parameter is sent only when the config gives a usable value; otherwise the request
        // goes unchanged.
        if (When.isUsable(product_family)) {
            request.addParam("product_family", product_family);
        }
        return request;
    }
}
