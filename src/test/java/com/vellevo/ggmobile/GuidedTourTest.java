/*
 * Drives GuidedTourActivity under Robolectric, opening it with a Before value in the GET_BEFORE
 * extra and checking its button labels and where it leads. open clears the app's queue of started
 * activities before each launch, so later checks see only what that tour started. It also stores
 * the activity in the tour field, which label and toLastPage read, so open must run before either
 * of them.
 */
package com.vellevo.ggmobile;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.vellevo.ggmobile.activity.GuidedTourActivity;
import com.vellevo.ggmobile.activity.LoginActivity;
import com.vellevo.ggmobile.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the guided tour, whose labels and exits depend on where it was opened from. */
public class GuidedTourTest extends AppTest {

    /**
     * Set by open on each launch; label and toLastPage read the current tour through it.
     */
    private GuidedTourActivity tour;

    private GuidedTourActivity open(GuidedTourActivity.Before before) {
        shadowOf(app).clearNextStartedActivities();
        // get() returns the activity built by the launch controller, which the later clicks act
        // on.
        tour = launch(GuidedTourActivity.class, new Intent(app, GuidedTourActivity.class)
                .putExtra(GuidedTourActivity.GET_BEFORE, before)).get();
        return tour;
    }

    private String label(int id) {
        return ((Button) tour.findViewById(id)).getText().toString();
    }

    /** Clicks Next until the last page, checking the labels on the way. */
    private void toLastPage(String first, String last) {
        ViewPager pager = (ViewPager) tour.findViewById(R.id.pager1);
        // Five pages means indexes 0 to 4, so the loop below clicks Next four times and ends on
        // page 4.
        assertEquals(5, pager.getAdapter().getCount());
        // On page 0 the Previous button carries a label chosen by where the tour was opened from,
        // not "Previous".
        assertEquals(first, label(R.id.previousButton));
        for (int page = 1; page <= 4; page++) {
            tour.findViewById(R.id.nextButton).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals("Previous", label(R.id.previousButton));
            // On pages 1 to 3 Next reads "Next"; on page 4 it takes the caller's last label, e.g.
            // "Home" for HELP.
            assertEquals(page < 4 ? "Next" : last, label(R.id.nextButton));
        }
    }

    @Test
    public void tourBeforeLoginEndsOnLogin() {
        open(GuidedTourActivity.Before.LOGIN);
        // Opened before login, the tour shows the login string both on the first page's Previous
        // button and on the last page's Next button.
        String login = tour.getString(R.string.login);
        toLastPage(login, login);
        tour.findViewById(R.id.nextButton).performClick();
        assertTrue(tour.isFinishing());
        follow(tour, LoginActivity.class);

        // Previous on the first page also leads to login, so both exits of this tour end in
        // LoginActivity.
        open(GuidedTourActivity.Before.LOGIN).findViewById(R.id.previousButton).performClick();
        follow(tour, LoginActivity.class);
    }

    @Test
    public void tourFromHelpReturnsToTheApp() {
        open(GuidedTourActivity.Before.HELP);
        toLastPage("Close", "Home");
        tour.findViewById(R.id.nextButton).performClick();
        assertTrue(tour.isFinishing());
        // From help, Next on the last page starts MainActivity rather than only closing the tour.
        assertEquals(MainActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());

        // Previous on the first page and Back both just leave the tour.
        open(GuidedTourActivity.Before.HELP).findViewById(R.id.previousButton).performClick();
        assertTrue(tour.isFinishing());
        // getNextStartedActivity returns null here, so leaving from the first page started no
        // other screen.
        assertNull(shadowOf(tour).getNextStartedActivity());
        open(GuidedTourActivity.Before.HELP).onBackPressed();
        assertTrue(tour.isFinishing());
        assertNull(shadowOf(tour).getNextStartedActivity());
    }
}
