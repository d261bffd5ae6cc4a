/*
 * Exercises the reception settings screen opened from the drawer: it loads days, holidays and
 * reminder time from the server, saves each change and reloads them. Every save ends in a toast,
 * so waitForSaved counts toasts in all, waits 500 ms more and requires the count unchanged, which
 * catches extra posts. The last test drives ReceptionViewHandler on a bare row of seven check
 * boxes to check its five-day limit and change listener.
 */
package com.vellevo.ggmobile;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevo.ggmobile.api.json.ReceptionDaysJson;
import com.vellevo.ggmobile.fragment.ReceptionFragment;
import com.vellevo.ggmobile.menu.SlidingAction;
import com.vellevo.ggmobile.reception.ReceptionViewHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReceptionTest extends DrawerAppTest {

    private static final String SAVED = "Your reception settings have been saved.";

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The ticked days, Monday first, as 1 and 0. */
    private String days() {
        // One digit per child box in layout order, so "1111100" means Monday to Friday ticked.
        ViewGroup days = (ViewGroup) main.findViewById(R.id.reception_days);
        StringBuilder ticked = new StringBuilder();
        for (int i = 0; i < days.getChildCount(); i++) {
            ticked.append(((CheckBox) days.getChildAt(i)).isChecked() ? 1 : 0);
        }
        return ticked.toString();
    }

    private CheckBox day(int index) {
        return (CheckBox) ((ViewGroup) main.findViewById(R.id.reception_days)).getChildAt(index);
    }

    private void openReception() throws Exception {
        tapDrawer(SlidingAction.RECEPTION);
        // The fragment is hosted before its data arrives, so the wait also needs the reminder time
        // filled in.
        waitFor(() -> hosted() instanceof ReceptionFragment && !text(R.id.reception_push_time).isEmpty());
    }

    /** Waits for this many server answers in all, then lets any further one arrive. */
    private void waitForSaved(int count) throws Exception {
        waitFor(() -> ShadowToast.shownToastCount() >= count);
        // The second wait ends at least 500 ms after the first, so a late extra post would raise
        // the count and fail the assertion below.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(count, ShadowToast.shownToastCount());
        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The month is zero-based as DatePickerDialog.updateDate takes it: 2027, 6, 1 shows as
     * "2027-07-01".
     */
    private void pickDate(int viewId, int year, int month, int day) {
        main.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void receptionLoadsAndSavesDaysHolidaysAndReminder() throws Exception {
        openHome("rita@example.com");
        openReception();
        assertEquals("1111100", days());
        assertEquals("09:00", text(R.id.reception_push_time));
        assertEquals("", text(R.id.reception_day_from));

        // Index 4 is Friday, so unticking it gives "1111000" after the reload.
        day(4).performClick();
        waitForSaved(1);
        pickDate(R.id.reception_day_from, 2027, 6, 1);
        waitForSaved(2);
        pickDate(R.id.reception_day_to, 2027, 6, 15);
        waitForSaved(3);
        main.findViewById(R.id.reception_push_time).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSaved(4);

        // Back on the screen, everything comes from the server again.
        tapDrawer(SlidingAction.HELP);
        openReception();
        assertEquals("1111000", days());
        assertEquals("2027-07-01", text(R.id.reception_day_from));
        assertEquals("2027-07-15", text(R.id.reception_day_to));
        assertEquals("07:45", text(R.id.reception_push_time));

        // The holidays' reset is one post, after which the server keeps none.
        main.findViewById(R.id.reception_vacation_reset).performClick();
        waitForSaved(5);
        tapDrawer(SlidingAction.HELP);
        openReception();
        assertEquals("", text(R.id.reception_day_from));
        assertEquals("", text(R.id.reception_day_to));
    }

    @Test
    public void reloadingPostsNothingBackAndAnEditPostsOnce() throws Exception {
        openHome("rita@example.com");
        openReception();
        // The user leaves the app and comes back: the screen loads its settings again.
        home.pause().resume();
        View progress = main.findViewById(R.id.main_host_progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        pickDate(R.id.reception_day_from, 2027, 0, 2);
        waitForSaved(1);
    }

    @Test
    public void atMostFiveDaysAreTickedAfterAnyNumberOfLoads() {
        LinearLayout view = new LinearLayout(app);
        for (int i = 0; i < 7; i++) {
            view.addView(new CheckBox(app));
        }
        ReceptionViewHandler handler = new ReceptionViewHandler(view);
        List<String> told = new ArrayList<>();
        handler.setReceptionViewUpdateListener((active, day) -> told.add(day + "=" + active));
        ReceptionDaysJson weekdays = new ReceptionDaysJson();
        weekdays.setMonday(1);
        weekdays.setTuesday(1);
        weekdays.setWednesday(1);
        weekdays.setThursday(1);
        weekdays.setFriday(1);
        // Loading the same five weekdays twice must still leave exactly five boxes ticked.
        handler.updateViews(weekdays);
        handler.updateViews(weekdays);

        // With five ticked, Saturday (index 5) is refused with a toast and stays unticked; after
        // Monday is unticked, the same click succeeds.
        view.getChildAt(5).performClick();
        assertFalse(((CheckBox) view.getChildAt(5)).isChecked());
        assertEquals("You can choose at most 5 days.", ShadowToast.getTextOfLatestToast());
        view.getChildAt(0).performClick();
        view.getChildAt(5).performClick();
        assertTrue(((CheckBox) view.getChildAt(5)).isChecked());
        // The listener hears only accepted changes, in order; the refused click adds nothing.
        assertEquals("[MONDAY=false, SATURDAY=true]", told.toString());
        ReceptionDaysJson posted = handler.getReceptionDays();
        assertEquals(0, posted.getMonday());
        assertEquals(1, posted.getSaturday());
    }
}
