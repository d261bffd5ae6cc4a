/*
 * Covers push registration on the test server. MainActivity registers the stored id when it
 * starts: inactive ("0") with no app key without a login, active ("1") with the login's app key
 * after one. Logout from the account screen marks it inactive and clears the stored id. registered
 * waits until the server holds the stored id with the wanted active value. Other tests deliver GCM
 * receive broadcasts and run GcmIntentService by hand, and show that a stored id is reused only
 * when the stored app version matches.
 */
package com.vellevo.ggmobile;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.fragment.AccountFragment;
import com.vellevo.ggmobile.menu.SlidingAction;
import com.vellevo.ggmobile.module.Login;
import com.vellevo.ggmobile.push.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: push registration at start and logout, and an incoming message. */
public class PushTest extends AppTest {

    private VellevoSettings settings() {
        return new VellevoSettings(app);
    }

    private MainActivity start() {
        return launch(MainActivity.class, launcher()).get();
    }

    /** Waits for the server to hold the stored id's registration with this "active" value. */
    private Map<String, String> registered(String active) throws Exception {
        // The id is read again on each check, since it is null until registration finishes and can
        // be replaced.
        waitFor(() -> settings().getGcmRegistrationId() != null
                && server.pushRegistration(settings().getGcmRegistrationId()) != null
                && active.equals(server.pushRegistration(settings().getGcmRegistrationId()).get("active")));
        return server.pushRegistration(settings().getGcmRegistrationId());
    }

    @Test
    public void startRegistersInactiveThenActiveOnceLoggedIn() throws Exception {
        // Without a login the main activity finishes at once, yet it still registers the device as
        // inactive.
        assertTrue(start().isFinishing());
        Map<String, String> push = registered("0");
        assertEquals("gcm", push.get("type"));
        assertEquals("gg", push.get("product_family"));
        assertEquals(app.getPackageName(), push.get("app_name"));
        assertNull(push.get("app_key"));
        String id = push.get("token");

        Login login = logIn("ada@example.com");
        start();
        push = registered("1");
        // After login the token stays the same; only active and app_key change.
        assertEquals(id, push.get("token"));
        assertEquals(login.getAppKey(), push.get("app_key"));
    }

    @Test
    public void logoutSendsInactiveAndForgetsTheId() throws Exception {
        logIn("ada@example.com");
        MainActivity main = start();
        String id = registered("1").get("token");
        // Opens the account section directly, then waits until the fragment and its logout button
        // exist.
        main.onMenuItemSelected(SlidingAction.ACCOUNT);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_host) instanceof AccountFragment
                && main.findViewById(R.id.account_logout) != null);
        main.findViewById(R.id.account_logout).performClick();
        // Logout asks for confirmation first, so the positive button is what sends the inactive
        // registration.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "0".equals(server.pushRegistration(id).get("active")) && settings().getGcmRegistrationId() == null);
    }

    @Test
    public void messageShowsNotificationThatOpensMain() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without "alert" shows nothing; one with it shows its text.
        for (String key : new String[] {"collapse_key", "alert"}) {
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(key, "Your lesson is ready"));
            waitFor(() -> true);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
            // The started service is not run on its own, so the test builds it with the captured
            // intent and calls handleIntent.
            Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        }
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your lesson is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the notification's content intent must start MainActivity.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void storedIdIsReusedOnlyBySameAppVersion() throws Exception {
        settings().setGcmRegistrationId("stored-id");
        start();
        waitFor(() -> server.pushRegistration("stored-id") != null);
        assertEquals("stored-id", settings().getGcmRegistrationId());

        // An id stored by another version of the app is replaced by a new one.
        app.getSharedPreferences("com.vellevo.ggmobile.preference-app", Context.MODE_PRIVATE).edit()
                .putInt("com.vellevo.ggmobile.gcm.APP_VERSION", 1).commit();
        start();
        String id = registered("0").get("token");
        assertNotEquals("stored-id", id);
    }
}
