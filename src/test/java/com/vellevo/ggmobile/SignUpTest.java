/*
 * Drives SignUpActivity through each of its sign-up paths: the form with its ordered field checks
 * and server errors, the language spinner for an unsupported device language, the privacy policy
 * round trip, and Facebook and Google results fed straight into the activity's callbacks. Success
 * is read from three places: the activity started next, the login saved in VellevoSettings, and
 * the server's account.json together with its last registration form. The social_signup value in
 * that form tells the paths apart in these tests: "0" for the form, "1" for Google and "2" for
 * Facebook.
 */
package com.vellevo.ggmobile;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.vellevo.ggmobile.activity.BuildingLessonActivity;
import com.vellevo.ggmobile.activity.PrivacyPolicyActivity;
import com.vellevo.ggmobile.activity.SignUpActivity;
import com.vellevo.ggmobile.activity.VerifyActivity;
import com.vellevo.ggmobile.module.Login;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTest {

    private SignUpActivity signUp() {
        // Each call launches a new activity with a plain explicit intent and returns it.
        return launch(SignUpActivity.class, new Intent(app, SignUpActivity.class)).get();
    }

    private EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Writes all three fields at once; callers pass empty strings to blank a field.
     */
    private void fill(Activity a, String first, String last, String email) {
        field(a, R.id.sign_up_first_name).setText(first);
        field(a, R.id.sign_up_last_name).setText(last);
        field(a, R.id.sign_up_email).setText(email);
    }

    /** Waits until the activity started the given one (it may have started others before). */
    private void assertStarts(Activity from, Class<?> expected) throws Exception {
        // The list lives outside the lambda because getNextStartedActivity removes each intent it
        // returns, so names seen on earlier polls must be kept for later ones.
        List<String> started = new ArrayList<>();
        waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                // An intent without a component is recorded by its action, so it can never match a
                // class name.
                started.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
            }
            return started.contains(expected.getName());
        });
    }

    /** The server's account.json answer for this app key. */
    private JSONObject account(String appKey) throws Exception {
        return new JSONObject(serverGet("/m/2/account.json", appKey));
    }

    private void assertRegistered(String email, String first, String last, String social) throws Exception {
        // The saved login's app key is what lets account() read this user's record from the
        // server.
        Login login = new VellevoSettings(app).getLogin();
        assertEquals(email, login.getEmail());
        JSONObject account = account(login.getAppKey());
        assertEquals(first, account.getString("first_name"));
        assertEquals(last, account.getString("last_name"));
        // Reads the last registration form the server got, not this user's account.
        assertEquals(social, server.lastRegistration().get("social_signup"));
    }

    @Test
    public void formSignUpOfNewUserBuildsFirstLesson() throws Exception {
        SignUpActivity signUp = signUp();
        // English is supported: no language spinner, the device language is sent.
        assertNull(signUp.findViewById(R.id.sign_up_lang_info));
        // A "+" in the address is kept as typed.
        fill(signUp, "Ada", "Byron", "ada+lab@example.com");
        signUp.findViewById(R.id.sign_up_btn).performClick();
        assertStarts(signUp, BuildingLessonActivity.class);
        // A new user's sign-up screen finishes, unlike the known e-mail further down, which keeps
        // it open.
        assertTrue(signUp.isFinishing());
        assertRegistered("ada+lab@example.com", "Ada", "Byron", "0");
        Map<String, String> form = server.lastRegistration();
        // With English supported, userlang is "en" and the country code comes from the default
        // locale.
        assertEquals("en", form.get("userlang"));
        assertEquals(Locale.getDefault().getCountry(), form.get("countrycode"));
    }

    @Test
    public void fieldChecksInOrderThenServerAnswers() throws Exception {
        SignUpActivity signUp = signUp();
        // A string of 249 'a' characters; adding "aa" makes 251, so 249 passes the length check
        // and 251 fails it.
        String a249 = new String(new char[249]).replace('\0', 'a');
        // Each row holds first name, last name, e-mail, the field expected to show the error and
        // that error's string id. Every row makes the earlier fields valid so only the next check
        // in order can fail: for example a 249-character first name passes and moves the error to
        // the blank last name.
        Object[][] cases = {
                {"", "", "", R.id.sign_up_first_name, R.string.sign_up_blank_error},
                {a249 + "aa", "", "", R.id.sign_up_first_name, R.string.first_name_too_long_error},
                {a249, "", "", R.id.sign_up_last_name, R.string.sign_up_blank_error},
                {"Ada", a249 + "aa", "", R.id.sign_up_last_name, R.string.last_name_too_long_error},
                {"Ada", "Byron", "", R.id.sign_up_email, R.string.sign_up_blank_error},
                {"Ada", "Byron", "ada@", R.id.sign_up_email, R.string.please_enter_a_valid_email_address},
        };
        for (Object[] c : cases) {
            fill(signUp, (String) c[0], (String) c[1], (String) c[2]);
            // Errors are cleared before each click so an error left from an earlier row cannot
            // satisfy this row's assertion.
            for (int id : new int[] {R.id.sign_up_first_name, R.id.sign_up_last_name, R.id.sign_up_email}) {
                field(signUp, id).setError(null);
            }
            signUp.findViewById(R.id.sign_up_btn).performClick();
            EditText wrong = field(signUp, (Integer) c[3]);
            // The typed values form the failure message; String.valueOf turns the error
            // CharSequence into a String so equals compares text, and a missing error becomes
            // "null".
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], signUp.getString((Integer) c[4]), String.valueOf(wrong.getError()));
            assertTrue(wrong.hasFocus());
        }
        // None of the rejected rows opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Blank-looking names pass the app's checks; the server's error text is shown.
        fill(signUp, " ", "Byron", "ada@example.com");
        signUp.findViewById(R.id.sign_up_btn).performClick();
        // The dialog must start with the server's own message, and no login is saved for the
        // rejected sign-up.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Please fill in your first name"));
        assertNull(new VellevoSettings(app).getLogin());

        // A known e-mail is logged in and sent to verify, the sign-up screen stays.
        server.createUser("grace@example.com", "Grace", "Hopper");
        fill(signUp, "Grace", "Hopper", "grace@example.com");
        signUp.findViewById(R.id.sign_up_btn).performClick();
        // For a known e-mail the next activity is the verify screen and the login is saved.
        assertStarts(signUp, VerifyActivity.class);
        assertFalse(signUp.isFinishing());
        assertEquals("grace@example.com", new VellevoSettings(app).getLogin().getEmail());
    }

    @Test
    public void unsupportedDeviceLanguageShowsSpinner() throws Exception {
        // The default locale is global to the JVM, so it is saved here and restored in finally for
        // the tests that run after this one.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        try {
            SignUpActivity signUp = signUp();
            ViewGroup fields = (ViewGroup) signUp.findViewById(R.id.sign_up_lang_info).getParent();
            // The spinner is found by position: the first child of the fourth child of the parent
            // that holds sign_up_lang_info.
            Spinner spinner = (Spinner) ((ViewGroup) fields.getChildAt(3)).getChildAt(0);
            assertEquals(5, spinner.getAdapter().getCount());
            // Entry 2 of the spinner's five is expected to be sent as userlang "de".
            spinner.setSelection(2);
            fill(signUp, "Ada", "Byron", "ada@example.com");
            signUp.findViewById(R.id.sign_up_btn).performClick();
            // Waits until the server has recorded a registration before reading its fields.
            waitFor(() -> server.lastRegistration() != null);
            assertEquals("de", server.lastRegistration().get("userlang"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void privacyPolicyRoundTripRefillsFields() {
        SignUpActivity signUp = signUp();
        fill(signUp, "Ada", "Byron", "ada@example.com");
        signUp.findViewById(R.id.sign_up_policy).performClick();
        // The policy screen is opened for a result; its request intent is reused both to launch
        // PrivacyPolicyActivity and to deliver the result back.
        ShadowActivity.IntentForResult request = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(PrivacyPolicyActivity.class.getName(), request.intent.getComponent().getClassName());

        PrivacyPolicyActivity policy = launch(PrivacyPolicyActivity.class, request.intent).get();
        assertEquals(app.getString(R.string.private_policy), shownTitle(policy));
        policy.findViewById(R.id.btn_policy).performClick();
        assertTrue(policy.isFinishing());
        // Fields are blanked first, so the assertions pass only if handling the policy's result
        // writes the typed values back.
        fill(signUp, "", "", "");
        shadowOf(signUp).receiveResult(request.intent, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        assertEquals("Ada", field(signUp, R.id.sign_up_first_name).getText().toString());
        assertEquals("Byron", field(signUp, R.id.sign_up_last_name).getText().toString());
        assertEquals("ada@example.com", field(signUp, R.id.sign_up_email).getText().toString());
    }

    @Test
    public void facebookUserIsRegistered() throws Exception {
        SignUpActivity signUp = signUp();
        LoginButton button = (LoginButton) signUp.findViewById(R.id.sign_up_fb_btn);
        // The SDK's user-info callback is then called directly with GraphUser objects built from a
        // JSONObject.
        button.performClick();

        // The SDK's user without the e-mail (permission declined): nothing is sent.
        JSONObject user = new JSONObject().put("first_name", "Alan").put("last_name", "Turing");
        button.getUserInfoChangedCallback().onUserInfoFetched(GraphObject.Factory.create(user, GraphUser.class));
        assertNull(ShadowDialog.getLatestDialog());

        // The same JSONObject gets the e-mail added, and a new GraphUser is wrapped around it.
        user.put("email", "alan@example.com");
        button.getUserInfoChangedCallback().onUserInfoFetched(GraphObject.Factory.create(user, GraphUser.class));
        assertStarts(signUp, BuildingLessonActivity.class);
        assertRegistered("alan@example.com", "Alan", "Turing", "2");
    }

    @Test
    public void googleAccountIsRegistered() throws Exception {
        SignUpActivity signUp = signUp();
        signUp.findViewById(R.id.sign_up_google_btn).performClick();
        // The Google button starts the sign-in intent for a result, which the test answers itself
        // with RESULT_OK.
        ShadowActivity.IntentForResult request = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.intent.getAction());

        // The display name is split at its first space: the first word becomes the first name and
        // the remaining two words become the last name.
        Intent result = new Intent().putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Grace Brewster Hopper")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "grace@example.com");
        shadowOf(signUp).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertStarts(signUp, BuildingLessonActivity.class);
        assertRegistered("grace@example.com", "Grace", "Brewster Hopper", "1");
    }
}
