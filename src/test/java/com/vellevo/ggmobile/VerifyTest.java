/*
 * Tests VerifyActivity reached in three ways: from the verify button, from a browsable view link
 * built from the server's verification URL, and from a link the server rejects. Success shows as
 * the activity finishing, a login broadcast recorded by the application and MainActivity started
 * next. The trouble dialog's feedback path is followed to the mail chooser, and mailField reads
 * the fields of the mailto link it carries.
 */
package com.vellevo.ggmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.activity.VerifyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the account is verified from the button or from the e-mail's link. */
public class VerifyTest extends AppTest {

    private boolean loginSent() {
        // Scans every broadcast the application sent during the test for the login action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.gymglsih.action.LOGIN".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private Intent link(String url) {
        // The browsable category is added so the intent matches the way a browser opens a link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void verifyButtonLogsIn() throws Exception {
        logIn("ada@example.com");
        VerifyActivity verify = launch(VerifyActivity.class, new Intent(app, VerifyActivity.class)).get();
        assertEquals("ada@example.com", ((TextView) verify.findViewById(R.id.verify_email)).getText().toString());
        assertEquals(app.getString(R.string.verify_activity), shownTitle(verify));
        verify.findViewById(R.id.verify_btn).performClick();
        waitFor(verify::isFinishing);
        assertTrue(loginSent());
        follow(verify, MainActivity.class);
    }

    @Test
    public void emailLinkConfirmsThenLogsIn() throws Exception {
        logIn("ada@example.com");
        server.setVerified("ada@example.com", false);
        Intent view = link(server.verificationLink("ada@example.com"));
        // Resolving through the package manager checks that the manifest's intent filter sends
        // such a link to VerifyActivity, before the test launches it directly.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(VerifyActivity.class.getName(), target.activityInfo.name);

        VerifyActivity verify = launch(VerifyActivity.class, view).get();
        waitFor(verify::isFinishing);
        assertTrue(loginSent());
        follow(verify, MainActivity.class);
    }

    @Test
    public void badLinkShowsErrorOnScreen() throws Exception {
        logIn("ada@example.com");
        server.setVerified("ada@example.com", false);
        VerifyActivity verify = launch(VerifyActivity.class,
                link(server.getBaseUrl() + "/m/verify?email=nobody%40example.com")).get();
        // The link's error on this screen, then the home request's error (the user is not verified).
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        Dialog linkError = ShadowDialog.getShownDialogs().get(0);
        assertEquals(verify.getString(R.string.simple_notify_error), shadowOf((AlertDialog) linkError).getMessage().toString());
        // The first dialog's context wraps the verify activity itself, so the link's error is
        // shown on this screen.
        assertSame(verify, ((ContextWrapper) linkError.getContext()).getBaseContext());
        assertEquals(verify.getString(R.string.verify_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Both errors leave the verify screen open.
        assertFalse(verify.isFinishing());
    }

    @Test
    public void troubleDialogWritesFeedbackMail() throws Exception {
        logIn("ada@example.com");
        VerifyActivity verify = launch(VerifyActivity.class, new Intent(app, VerifyActivity.class)).get();
        verify.findViewById(R.id.verify_feedback_link).performClick();
        AlertDialog trouble = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(verify.getString(R.string.trouble_logging_in), shadowOf(trouble).getTitle().toString());
        // The trouble dialog's negative button starts the feedback mail.
        trouble.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        Intent chooser = shadowOf(verify).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT, and that intent's data is the
        // mailto link.
        Uri mail = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("mailto", mail.getScheme());
        assertTrue(mailField(mail, "subject").contains("Log In problem"));
        assertTrue(mailField(mail, "body").contains("Email: ada@example.com"));
        // Subject and body are matched by containment, the recipient exactly.
        assertEquals("feedback@localhost", mailField(mail, "to"));
    }

    /** A field of a mailto link as a mail app reads it: the query split at "&", the value decoded. */
    static String mailField(Uri mail, String name) {
        // substring(1) drops the first character after "mailto:", so only a link whose part starts
        // with "?", carrying the recipient as a to= field, is read; fields are split on "&" before
        // decoding, so encoded ampersands stay inside their values.
        for (String field : mail.getEncodedSchemeSpecificPart().substring(1).split("&")) {
            if (field.startsWith(name + "=")) {
                return Uri.decode(field.substring(name.length() + 1));
            }
        }
        // Null when no field has that name.
        return null;
    }
}
