/*
 * Checks the home screen's lesson of the day against the fake server that AppTest provides, which
 * logIn, launch and waitFor also come from. home launches MainActivity and waits until the lesson
 * title is filled in, because the lesson arrives asynchronously after launch. The tests cover the
 * first lesson shown, replacement by a newer lesson and by pull-to-refresh, the one-time tutorial
 * overlay, the xlarge layout and an expired session.
 */
package com.vellevo.ggmobile;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.activity.WelcomeActivity;
import com.vellevo.ggmobile.lesson.LessonSaver;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J9: the home screen's lesson of the day. */
public class HomeLessonTest extends AppTest {

    private static final String EMAIL = "ada@example.com";

    /**
     * Static and package-visible so LessonListTest and LessonTest reuse it to read a TextView by
     * id.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity home() throws Exception {
        MainActivity main = launch(MainActivity.class, launcher()).get();
        // An empty title means the lesson has not loaded yet; checking the screen earlier would
        // see blank fields.
        waitFor(() -> text(main, R.id.lesson_title).length() > 0);
        return main;
    }

    @Test
    public void homeShowsTheLessonOfTheDay() throws Exception {
        logIn(EMAIL);
        MainActivity main = home();
        assertEquals("The lost umbrella", text(main, R.id.lesson_title));
        // Participation, lessons completed and level joined with spaces; a new account reads "0%",
        // "0" and "-".
        assertEquals("0% 0 -", text(main, R.id.participation_rate_value) + " " + text(main, R.id.lessons_completed_value)
                + " " + text(main, R.id.general_level_value));
        // Not answered yet: lesson and vocabulary open, the correction does not exist.
        assertTrue(main.findViewById(R.id.lesson_btn).isEnabled());
        assertFalse(main.findViewById(R.id.lesson_correction_btn).isEnabled());
        assertTrue(main.findViewById(R.id.lesson_vocabulary_btn).isEnabled());
        // The shown lesson is also stored, and readHomeLesson returns it from storage.
        assertEquals("The lost umbrella", LessonSaver.readHomeLesson(app).getTitle());
    }

    @Test
    public void newLessonReplacesTheStoredOneAndPullRefreshes() throws Exception {
        logIn(EMAIL);
        // One full lifecycle of a home screen loads and stores the first lesson; the wait below
        // blocks until it has been stored.
        launch(MainActivity.class, launcher()).pause().stop().destroy();
        waitFor(() -> LessonSaver.readHomeLesson(app) != null);
        // A new day: yesterday's lesson is stored, the server answers with a new one.
        server.deliverLesson(EMAIL);
        MainActivity main = home();
        waitFor(() -> "A job interview".equals(text(main, R.id.lesson_title)));

        // A second new lesson, which the screen picks up only after the pull below.
        server.deliverLesson(EMAIL);
        // A finger pulls the lesson down from its top.
        View pulled = main.findViewById(R.id.lesson_pull_to_refresh_view);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Event times are 0, 50, 100 and 150 ms; y starts at 10 and then stays at 600, a long
            // downward drag that starts near the top of the view.
            pulled.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 50, i == 0 ? 10 : 600, 0));
        }
        waitFor(() -> "Weekend plans".equals(text(main, R.id.lesson_title)));
    }

    @Test
    public void tutorialShowsOnceAndDialogsOpen() throws Exception {
        logIn(EMAIL);
        // The first home screen adds one overlay and the next one adds none, so the first showing
        // is remembered beyond a single activity.
        assertEquals(1, tutorials(home()));
        MainActivity second = home();
        assertEquals(0, tutorials(second));

        second.findViewById(R.id.home_footer).performClick();
        second.findViewById(R.id.lesson_image).performClick();
        // Flushes the fragment transactions the two clicks queued, so the dialogs can be found by
        // tag at once.
        second.getFragmentManager().executePendingTransactions();
        assertNotNull(second.getFragmentManager().findFragmentByTag("mini_faq_dialog"));
        assertNotNull(second.getFragmentManager().findFragmentByTag("desc_dialog"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreenShowsReceptionDaysReadOnly() throws Exception {
        logIn(EMAIL);
        MainActivity main = launch(MainActivity.class, launcher()).get();
        ViewGroup days = (ViewGroup) main.findViewById(R.id.reception_days);
        // The first box turns checked only when the reception days have loaded, so waiting on it
        // waits for the data.
        waitFor(() -> ((CheckBox) days.getChildAt(0)).isChecked());
        // Days 0 and 4 are checked and day 5 is not, matching the account's days as the fake
        // server reports them.
        assertTrue(((CheckBox) days.getChildAt(4)).isChecked() && !((CheckBox) days.getChildAt(5)).isChecked());
        // Not clickable: on large screens the days are shown but cannot be changed here.
        assertFalse(days.getChildAt(0).isClickable());
        assertEquals("Past simple of irregular verbs", text(main, R.id.home_lesson_description));
        assertEquals("0%", text(main, R.id.progression_value));
    }

    @Test
    public void expiredSessionReturnsToWelcome() throws Exception {
        logIn(EMAIL);
        // Marks the account unverified, so the launch below finds the session no longer valid.
        server.setVerified(EMAIL, false);
        MainActivity main = launch(MainActivity.class, launcher()).get();
        waitFor(main::isFinishing);
        // The stored login is cleared before the app returns to WelcomeActivity.
        assertNull(new VellevoSettings(app).getLogin());
        follow(main, WelcomeActivity.class);
    }

    /** Tutorial overlays on the window. */
    private static int tutorials(MainActivity main) {
        // Overlays are added as children of the window's decor view, so they are counted there
        // rather than in the layout.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            // A child counts when its class name contains "Showcase".
            count += decor.getChildAt(i).getClass().getName().contains("Showcase") ? 1 : 0;
        }
        return count;
    }
}
