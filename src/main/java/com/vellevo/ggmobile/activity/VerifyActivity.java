/*
 * Screen for confirming a new account's email: it shows the stored login email, lets the user
 * re-check the account with the home request, and offers a way to mail support. When opened by a
 * VIEW intent, it first fetches the link with a plain HTTP GET in a background task, then runs the
 * same check whatever the fetch returned. A non-null Lesson response broadcasts a login action and
 * moves on to MainActivity, while a null response or a network error shows an alert. verifyRequest
 * holds the one pending check and is canceled when the screen pauses or back is pressed.
 */
package com.vellevo.ggmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.VolleyGsonRequest;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.NetworkUtils;
import com.vellevo.ggmobile.utils.Utils;
import com.vellevo.ggmobile.utils.When;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_verify)
public class VerifyActivity extends BaseDialogActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener<Lesson> {


    protected Toolbar toolbar;
    @Inject
    private VellevoConfig config;
    @Inject
    private VellevoSettings settings;
    private VolleyGsonRequest<Lesson> verifyRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The transition is set before super.onCreate runs.
        overridePendingTransition(R.anim.long_exit , R.anim.long_exit);
        setSupportProgressBarIndeterminateVisibility(false);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Any NullPointerException while reading the stored email leaves the label empty rather
        // than stopping the screen.
        try {
            ((TextView) findViewById(R.id.verify_email)).setText(settings.getLogin().getEmail());
        } catch(NullPointerException e) {
            ((TextView) findViewById(R.id.verify_email)).setText("");
        }

        findViewById(R.id.verify_btn).setOnClickListener(this);
        findViewById(R.id.verify_feedback_link).setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.verify_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String action = intent.getAction();

        // A VIEW action means the screen was opened from the link in the email, whose URL is
        // fetched before checking.
        if (Intent.ACTION_VIEW.equals(action)) {

            Uri url = intent.getData();
            verifyFromLink(url.toString());
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Cancels a pending check so that no response arrives for a finished screen.
        stopRequest();
        finish();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Pausing also cancels, so leaving the screen mid-check drops the response; tapping the
        // button again starts a new one.
        stopRequest();
    }

    @Override
    public void onClick(final View view) {

        if (view.getId() == R.id.verify_btn) {
            verify();
        }
        if (view.getId() == R.id.verify_feedback_link) {
            showLoginProblemDialog();
        }
    }

    @Override
    public void onResponse(Lesson response) {

        setSupportProgressBarIndeterminateVisibility(false);

        if (When.notNull(response)) {

            // A response without a status clears the stored active-offer flag before continuing.
            if(When.isNull(response.getStatus())) {

                settings.setUserHasAnActiveOffer(false);
            }

            // Broadcasts the login action so that receivers registered for it can react.
            Intent notify = new Intent();
            notify.setAction("com.gymglsih.action.LOGIN");
            sendBroadcast(notify);

            // Run MainActivity
            startActivity(new Intent(this, MainActivity.class));

            finish();

        } else if (!this.isFinishing()) {

            DialogUtils.alert(this, getString(R.string.alert), getString(R.string.verify_error));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        setSupportProgressBarIndeterminateVisibility(false);

        if (!this.isFinishing()) {

            DialogUtils.alert(VerifyActivity.this, getString(R.string.alert), getString(R.string.verify_error));
        }
    }

    private void verify() {

        setSupportProgressBarIndeterminateVisibility(true);

        // Kept in a field so stopRequest can cancel it; this activity receives both the success
        // and the error callback.
        verifyRequest = RequestBuilder.buildHomeRequest(this, this);
        API.getRequestQueue().add(verifyRequest);
    }

    private void stopRequest() {

        // Only a request whose response has not yet been delivered is canceled.
        if (When.notNull(verifyRequest)
                && !verifyRequest.hasHadResponseDelivered()) {

            verifyRequest.cancel();
        }
    }

    private void showLoginProblemDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.trouble_logging_in));
        builder.setMessage(getString(R.string.explanation_verify_logging_in));
        // A null listener makes "try again" just dismiss the dialog.
        builder.setPositiveButton(getString(R.string.try_again_logging_in), null);
        builder.setNegativeButton(getString(R.string.contact_us_logging_in), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                showLoginProblemMail();
            }
        });
        builder.show();
    }

    /**
     * Create a Mail interface with user Email to send to an email address
     */
    private void showLoginProblemMail() {

        //Buid email subject and body
        String subject = getString(R.string.app_name) + " Android OS - Log In problem.";
        String body;
        try {
            // The body carries the stored email, or just the label when reading it throws a
            // NullPointerException.
            body = "Email: " + settings.getLogin().getEmail();
        }catch (NullPointerException e){
            e.printStackTrace();
            body = "Email: ";
        }
        //send new intent... to email !
        Uri data = Utils.feedbackUri(this, config.getFeedbackEmail(), subject, body);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(data);
        startActivity(Intent.createChooser(intent, "Send feedback..."));
    }

    // To Verify if we click 'verify' link in email
    private void verifyFromLink(final String url) {

        // Offline: the network dialog's first action retries this same method with the same URL,
        // and the second does nothing.
        if ( ! NetworkUtils.hasNetworkConnection(getApplicationContext())) {

            DialogUtils.networkError(VerifyActivity.this,
                    new Runnable() {
                        @Override
                        public void run() {

                            verifyFromLink(url);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Do nothing
                        }
                    });

        } else {

            new VerifyTask().execute(url);

        }
    }

    class VerifyTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {

            // A new client is created for each fetch and shut down in finally, whether the fetch
            // succeeds or fails.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;

            try {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();

                // Only status 200 reads the body. Any other status closes the content stream and
                // throws IOException with the reason phrase, which the catch below handles like a
                // network failure.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {

                Crashlytics.logException(e);
                if (!VerifyActivity.this.isFinishing()) {
                    DialogUtils.alert(VerifyActivity.this, getString(R.string.simple_notify_error));
                }
            } catch (IOException e) {
                Crashlytics.logException(e);
                if (!VerifyActivity.this.isFinishing()) {
                    DialogUtils.alert(VerifyActivity.this, getString(R.string.simple_notify_error));
                }
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            // Null whenever the fetch failed.
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // The fetched text is ignored, so the home-request check runs after every fetch,
            // successful or not.
            verify();
        }
    }
}
