package com.vellevo.ggmobile;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ProgressBar;

import com.vellevo.ggmobile.activity.BuildingLessonActivity;
import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.module.Login;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: a new user waits on the building screen until the first lesson is there. */
public class BuildingLessonTest extends AppTest {

    /** A user just registered (no lesson yet), stored as logged in the way sign-up stores it. */
    private void newUser(String email) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl() + "/m/registration.json").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("firstname=Ada&lastname=Lovelace&userlang=en&emailaddress=" + email).getBytes("UTF-8"));
        }
        try (InputStream in = post.getInputStream()) {
            Login login = GSONUtils.fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Login.class);
            assertTrue(login.getIsNewUser());
            new VellevoSettings(app).setLogin(login);
        }
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the condition while the looper's clock runs (slower than the network answers). */
    private void ticking(Condition condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.holds();
        });
    }

    @Test
    public void pollsUntilTheFirstLessonThenOpensMain() throws Exception {
        newUser("ada@example.com");
        BuildingLessonActivity building;
        // The screen goes off and on again while the first poll is under way (the server waits for
        // this lock): the poll is sent again.
        synchronized (server) {
            building = launch(BuildingLessonActivity.class, new Intent(app, BuildingLessonActivity.class)).pause().resume().get();
        }
        ProgressBar bar = (ProgressBar) building.findViewById(R.id.building_progress);
        // The server answers "not ready" to its first two polls; each answer moves the bar and the
        // next poll follows 5 s later; the lesson comes on the third.
        ticking(building::isFinishing);
        assertTrue(bar.getProgress() > 0);
        assertTrue(new VellevoSettings(app).getFullLessonResponse());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.gymglsih.action.LOGIN".equals(sent.getAction())));
        follow(building, MainActivity.class);
    }

    @Test
    public void timeOutShowsErrorDialog() throws Exception {
        Login login = new Login();
        login.setStatus(true);
        login.setEmail("ada@example.com");
        login.setAppKey("unknown");
        new VellevoSettings(app).setLogin(login);
        BuildingLessonActivity building = launch(BuildingLessonActivity.class, new Intent(app, BuildingLessonActivity.class)).get();
        waitFor(() -> true);
        idleFor(40);
        assertNull(building.getFragmentManager().findFragmentByTag("errorDialogFragment"));
        idleFor(5);
        DialogFragment error = (DialogFragment) building.getFragmentManager().findFragmentByTag("errorDialogFragment");
        ((AlertDialog) error.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(building::isFinishing);
    }

    @Test
    public void timeOutWhileAwayShowsErrorOnReturn() throws Exception {
        newUser("ada@example.com");
        ActivityController<BuildingLessonActivity> building;
        // The user leaves while the first poll is under way and stays away past the time-out.
        synchronized (server) {
            building = launch(BuildingLessonActivity.class, new Intent(app, BuildingLessonActivity.class)).pause().stop();
        }
        building.saveInstanceState(new Bundle());
        idleFor(45);
        building.start().resume();
        assertNotNull(building.get().getFragmentManager().findFragmentByTag("errorDialogFragment"));
    }
}
