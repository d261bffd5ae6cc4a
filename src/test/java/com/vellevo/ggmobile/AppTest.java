package com.vellevo.ggmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.module.Login;
import com.vellevo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub server on the port global.properties names, the app as
 * Robolectric starts it, and helpers that wait for the network as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(8765);
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A user known to the server, stored as logged in the way LoginActivity stores it. */
    protected Login logIn(String email) {
        String appKey = server.createUser(email, "Ada", "Lovelace");
        Login login = new Login();
        login.setStatus(true);
        login.setEmail(email);
        login.setAppKey(appKey);
        login.setIsNewUser(false);
        new VellevoSettings(app).setLogin(login);
        return login;
    }

    /** The intent the launcher sends to start the app. */
    protected Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
    }

    /** The server's answer to a GET of this path with the user's app key, as the app asks it. */
    protected String serverGet(String path, String appKey) throws IOException {
        URLConnection c = new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestProperty("A9_APP_KEY", appKey);
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    protected void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        return launch(expected, next).get();
    }

    /**
     * Starts an activity as the system does: one that finishes in onCreate gets no onStart,
     * onPostCreate or onResume.
     */
    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    /** The title text that the activity's toolbar shows with room to be read, or null. */
    protected static String shownTitle(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().equals(toolbar.getTitle()) && child.getWidth() > 0) {
                return toolbar.getTitle().toString();
            }
        }
        return null;
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }
}
