/*
 * Checks what MainActivity does when started from the launcher in four login states: logged out,
 * logged in, a login left in OldPrefs, and a pending flush. Each case prepares VellevoSettings,
 * OldPrefs or the server before the launch, then reads the activity, its fragment host and drawer,
 * and the settings left afterwards.
 */
package com.vellevo.ggmobile;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.activity.WelcomeActivity;
import com.vellevo.ggmobile.fragment.SelectedLessonFragment;
import com.vellevo.ggmobile.module.Login;
import com.vellevo.ggmobile.old.OldPrefs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void loggedOutLauncherShowsWelcome() {
        MainActivity main = launch(MainActivity.class, launcher()).get();
        // Without a login the main screen finishes itself and the next activity is the welcome
        // screen.
        assertTrue(main.isFinishing());
        follow(main, WelcomeActivity.class);
    }

    @Test
    public void loggedInLauncherHostsHomeAndDrawer() throws Exception {
        logIn("ada@example.com");
        MainActivity main = launch(MainActivity.class, launcher()).get();
        Fragment hosted = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_host);
        assertTrue(hosted instanceof SelectedLessonFragment);
        ListView drawer = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        // Only a lower bound on the drawer's size is checked, not its entries.
        assertTrue(drawer.getAdapter().getCount() > 10);
    }

    @Test
    public void oldPrefsLoginIsTakenOver() {
        Login old = new Login();
        old.setStatus(true);
        old.setEmail("ada@example.com");
        // The app key comes from a user created on the server, so the login taken over belongs to
        // an account that exists there.
        old.setAppKey(server.createUser("ada@example.com", "Ada", "Lovelace"));
        new OldPrefs(app).setLoginResponse(old);
        MainActivity main = launch(MainActivity.class, launcher()).get();
        assertFalse(main.isFinishing());
        assertEquals(old.getAppKey(), new VellevoSettings(app).getLogin().getAppKey());
        // Takeover both copies the login into VellevoSettings and clears it from OldPrefs.
        assertNull(new OldPrefs(app).getLoginResponse());
    }

    @Test
    public void pendingFlushLogsOutUnlessFullLessonCame() {
        VellevoSettings settings = new VellevoSettings(app);
        logIn("ada@example.com");
        settings.setFlushData(true);
        settings.setFullLessonResponse(true);
        // With a full lesson response recorded, a pending flush keeps the user logged in and the
        // screen open.
        assertFalse(launch(MainActivity.class, launcher()).get().isFinishing());

        // Same settings object, now without the full lesson response: the launch logs out, goes to
        // the welcome screen and clears the flush flag.
        settings.setFullLessonResponse(false);
        MainActivity main = launch(MainActivity.class, launcher()).get();
        follow(main, WelcomeActivity.class);
        assertNull(settings.getLogin());
        assertFalse(settings.getFlushData());
    }
}
