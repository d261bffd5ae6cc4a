/*
 * Tests the previous-lessons grid opened from the navigation drawer. The first test finds the
 * drawer position of PREVIOUS_LESSONS in the menu table, taps it and plays the row's ripple before
 * flushing fragment transactions. It then checks paging (20 cells first, then all 23), opens a
 * previous lesson and then today's lesson. The second test checks that the list still loads after
 * the account's offer end date has passed.
 */
package com.vellevo.ggmobile;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.fragment.LessonListFragment;
import com.vellevo.ggmobile.fragment.SelectedLessonFragment;
import com.vellevo.ggmobile.menu.SlidingAction;
import com.vellevo.ggmobile.menu.SlidingMenuItem;
import com.vellevo.ggmobile.menu.SlidingMenuSingleton;
import com.vellevo.ggmobile.module.Lesson;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J15: previous lessons. */
public class LessonListTest extends DrawerAppTest {

    @Test
    public void previousLessonsLoadMoreAndOpenTheTappedOne() throws Exception {
        String email = "ada@example.com";
        logIn(email);
        // The lesson from login plus 22 deliveries gives 23 lessons in all.
        for (int i = 0; i < 22; i++) {
            server.deliverLesson(email);
        }
        MainActivity main = launch(MainActivity.class, launcher()).get();
        ListView drawer = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        SlidingMenuItem[] items = SlidingMenuSingleton.getSlidingMenuSingleton().getVellevoTable();
        int position = 0;
        // Scans the drawer table for the action; if it were missing, the index would run past the
        // end and throw.
        while (items[position].getAction() != SlidingAction.PREVIOUS_LESSONS) {
            position++;
        }
        View row = drawer.getAdapter().getView(position, null, drawer);
        drawer.performItemClick(row, position, position);
        // The drawer row is a RippleView, and drawing frames runs its animation to its end before
        // the transactions are flushed.
        LessonTest.ripple(row);
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(hosted(main) instanceof LessonListFragment);

        // The first page holds 20 of the 23 lessons, today's first; scrolling to its end asks for more.
        GridView grid = (GridView) main.findViewById(R.id.previousLessonsView);
        waitFor(() -> grid.getAdapter().getCount() == 20);
        // Selects index 19, the last cell of the first page, so the gesture below happens at the
        // end of the grid.
        grid.setSelection(19);
        // A finger moves the grid a little and rests before it lifts.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events at 0, 50 and 100 ms move y from 300 to 250 to 200; the lift comes at 2000 ms
            // at the same y, a short drag that rests before release.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, i == 3 ? 2000 : i * 50, actions[i], 50, 300 - Math.min(i, 2) * 50, 0));
        }
        waitFor(() -> grid.getAdapter().getCount() == 23);

        // The newest previous lesson is the second cell.
        Lesson newest = (Lesson) grid.getAdapter().getItem(1);
        assertEquals("The lost umbrella", newest.getTitle());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(hosted(main) instanceof SelectedLessonFragment);
        // Opened from the list, the selected lesson is marked as a previous lesson; today's lesson
        // below is not.
        assertTrue(((SelectedLessonFragment) hosted(main)).isPreviousLesson());
        assertEquals("The lost umbrella", HomeLessonTest.text(main, R.id.lesson_title));
        assertEquals(app.getString(R.string.lesson), main.getSupportActionBar().getTitle());

        // Back to the list, whose first cell, today's lesson, returns home.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        GridView list = (GridView) main.findViewById(R.id.previousLessonsView);
        // Children appear only once the rebuilt grid has laid out its cells, so the first cell can
        // be clicked after that.
        waitFor(() -> list.getChildCount() > 0);
        String today = ((Lesson) list.getAdapter().getItem(0)).getTitle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(hosted(main) instanceof SelectedLessonFragment);
        assertFalse(((SelectedLessonFragment) hosted(main)).isPreviousLesson());
        waitFor(() -> today.equals(HomeLessonTest.text(main, R.id.lesson_title)));
    }

    @Test
    public void previousLessonsShowAfterTheOfferEnded() throws Exception {
        openHome("ada@example.com");
        server.deliverLesson("ada@example.com");
        // Yesterday's date as an ISO string such as 2020-01-31 sets the offer end in the past.
        server.setOfferEnd("ada@example.com", LocalDate.now().minusDays(1).toString());
        tapDrawer(SlidingAction.PREVIOUS_LESSONS);
        waitFor(() -> hosted() instanceof LessonListFragment);
        GridView grid = (GridView) main.findViewById(R.id.previousLessonsView);
        // Two cells: the lesson from login and the one delivered above.
        waitFor(() -> grid.getAdapter().getCount() == 2);
    }

    /**
     * The fragment currently in the main host container, used to check which screen is shown.
     */
    private static Fragment hosted(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_host);
    }
}
