/*
 * Drives the login screen against the test server: each test launches LoginActivity, types an
 * address and taps sign-in through signIn. Success means VellevoSettings holds a login and the
 * verify screen shows the same address. Failure means a field error or an alert text, with no
 * stored login and no started activity. The network test turns connectivity off before the tap and
 * back on before pressing retry.
 */
package com.vellevo.ggmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.vellevo.ggmobile.activity.LoginActivity;
import com.vellevo.ggmobile.activity.VerifyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J6: log in with an e-mail address. */
public class LoginTest extends AppTest {

    /**
     * Set by each test after launch; signIn reads its views, so it must be assigned first.
     */
    private LoginActivity login;

    /**
     * The text is set before the click so the button handler reads the new address; a later call
     * replaces the earlier text.
     */
    private void signIn(String email) {
        ((EditText) login.findViewById(R.id.sign_in_email)).setText(email);
        login.findViewById(R.id.sign_in_btn).performClick();
    }

    private AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void knownEmailIsStoredAndVerifyOpens() throws Exception {
        server.createUser("ada@example.com", "Ada", "Lovelace");
        login = launch(LoginActivity.class, new Intent(app, LoginActivity.class)).get();
        signIn("ada@example.com");
        // The login is stored only after the server answers, so the test waits rather than
        // checking right after the click.
        waitFor(() -> new VellevoSettings(app).getLogin() != null);
        assertEquals("ada@example.com", new VellevoSettings(app).getLogin().getEmail());
        VerifyActivity verify = follow(login, VerifyActivity.class);
        assertEquals("ada@example.com", ((TextView) verify.findViewById(R.id.verify_email)).getText().toString());
    }

    @Test
    public void emailChecksAndServerError() throws Exception {
        login = launch(LoginActivity.class, new Intent(app, LoginActivity.class)).get();
        EditText email = (EditText) login.findViewById(R.id.sign_in_email);
        // Empty input and "ada@" each set an error on the field; the assertNull after both shows
        // no dialog of any kind appeared for them.
        signIn("");
        assertEquals(login.getString(R.string.please_enter_your_email_address), email.getError().toString());
        signIn("ada@");
        assertEquals(login.getString(R.string.please_enter_a_valid_email_address), email.getError().toString());
        assertNull(latestAlert());

        signIn("nobody@example.com");
        // ProgressDialog is a subclass of AlertDialog, so the wait skips it and stops at the
        // dialog carrying the server's answer.
        waitFor(() -> latestAlert() != null && !(latestAlert() instanceof android.app.ProgressDialog));
        assertEquals("No account was found for this e-mail address.",
                shadowOf(latestAlert()).getMessage().toString());
        assertNull(new VellevoSettings(app).getLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noNetworkAsksToRetry() throws Exception {
        server.createUser("ada@example.com", "Ada", "Lovelace");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With both network infos null the app sees no network, so the tap shows the retry dialog
        // at once.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        login = launch(LoginActivity.class, new Intent(app, LoginActivity.class)).get();
        signIn("ada@example.com");
        AlertDialog retry = latestAlert();
        assertEquals(login.getString(R.string.network_error_msg), shadowOf(retry).getMessage().toString());

        // Wi-Fi is connected before retry is pressed, so the repeated sign-in reaches the server
        // and stores the login.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> new VellevoSettings(app).getLogin() != null);
        follow(login, VerifyActivity.class);
    }
}
