/*
 * Checks that a connectivity broadcast makes the app resend lesson answers saved while offline.
 * saveAnswers logs in, takes a lesson id from the home lesson, stores a post URL and answer string
 * in VellevoSettings, and keeps the shadow connectivity manager. Each test then sets link states
 * and sends CONNECTIVITY_ACTION. A resend shows as emptied answers and URL, an
 * INTERNET_CONNECTION_RESTORED broadcast, and the home lesson reporting status "A".
 */
package com.vellevo.ggmobile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellevo.ggmobile.service.NetworkConnectionBroadcastReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33: the network comes back; answers saved while offline are sent. */
public class NetworkBackTest extends AppTest {

    /**
     * Set by saveAnswers; home() sends it, so saveAnswers must run first.
     */
    private String appKey;
    /**
     * Also set by saveAnswers; the tests change link states through it before each broadcast.
     */
    private ShadowConnectivityManager network;

    private VellevoSettings settings() {
        return new VellevoSettings(app);
    }

    /** The user's home lesson as the server gives it. */
    private String home() throws Exception {
        return serverGet("/m/2/home.json", appKey);
    }

    /** Saves the home lesson's answers as the lesson screen does while offline. */
    private void saveAnswers() throws Exception {
        appKey = logIn("ada@example.com").getAppKey();
        // The id is the path segment after "show-lesson/"; for "show-lesson/abc/" it is "abc", and
        // the test fails if none is found.
        Matcher id = Pattern.compile("show-lesson/([^/]+)/").matcher(home());
        assertTrue(id.find());
        settings().setLessonAnswersPostUrl(server.getBaseUrl() + "/cbin/posttorfmail.cgi");
        settings().setLessonAnswersJson("lesson_id=" + id.group(1) + "&part=L&answer_1=went");
        network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private NetworkInfo info(int type, NetworkInfo.State state) {
        // CONNECTED and CONNECTING keep their own detailed state; any other state becomes
        // DISCONNECTED.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : state == NetworkInfo.State.CONNECTING ? NetworkInfo.DetailedState.CONNECTING
                : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    private boolean restoredSent() {
        // Scans every broadcast the app has sent so far in this test, not only the latest.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (NetworkConnectionBroadcastReceiver.INTERNET_CONNECTION_RESTORED.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wifiBackResendsSavedAnswers() throws Exception {
        saveAnswers();
        // A device with Wi-Fi and no mobile network at all.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> settings().getLessonAnswersJson().isEmpty());
        assertTrue(restoredSent());
        assertEquals("", settings().getLessonAnswersPostUrl());
        assertTrue(home().contains("\"status\":\"A\""));
    }

    @Test
    public void onlyALinkUpOrComingUpCounts() throws Exception {
        saveAnswers();
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition holds at once, then the checks assert that two disconnected links caused
        // no resend.
        waitFor(() -> true);
        assertFalse(restoredSent());
        assertFalse(settings().getLessonAnswersJson().isEmpty());

        // A mobile link that is only CONNECTING is enough to trigger the resend.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> settings().getLessonAnswersJson().isEmpty());
        assertTrue(restoredSent());
    }
}
