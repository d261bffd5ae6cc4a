/*
 * Checks the score screen two ways. One goes through the drawer: ScoreFragment fills its views
 * from the server's stats for a new user, and a help ripple opens a dialog. The other feeds a
 * partial stats JSON straight to StatsFromWrapper over an inflated fragment_score layout and
 * checks what each update leaves alone.
 */
package com.vellevo.ggmobile;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.fragment.ScoreFragment;
import com.vellevo.ggmobile.menu.SlidingAction;
import com.vellevo.ggmobile.module.Stats;
import com.vellevo.ggmobile.stats.StatsFromWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J20: the score screen from stats.json with its help dialogs, and how the stats are written out. */
public class ScoreTest extends DrawerAppTest {

    private String text(View root, int id) {
        // Reads a TextView's text by id; the cast throws ClassCastException if the id belongs to
        // another kind of view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreShowsStatsAndExplainsThem() throws Exception {
        openHome("ada@example.com");
        tapDrawer(SlidingAction.SCORE);
        // Waiting for the total-time text to be non-empty, not only for the fragment, keeps the
        // checks below from reading views before the stats are filled in.
        waitFor(() -> hosted() instanceof ScoreFragment && text(main.getWindow().getDecorView(), R.id.score_total_time).length() > 0);
        View score = hosted().getView();
        // A new user: one lesson sent today, none answered yet.
        assertEquals("0", text(score, R.id.score_lessons_coml));
        assertEquals("0 / 1", text(score, R.id.score_lessons_compl_license));
        // The date pattern is applied with the default locale, so the month name follows that
        // locale.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.getDefault()));
        assertEquals(today, text(score, R.id.score_first_lesson));
        assertEquals(today, text(score, R.id.score_last_lesson));

        // The rate help ripple is expected to open a dialog showing entry 2 of both the titles and
        // the bodies arrays.
        tap(score.findViewById(R.id.score_part_rate_question_ripple));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog faq = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getResources().getStringArray(R.array.stats_prog_titles)[2], shadowOf(faq).getTitle().toString());
        assertEquals(app.getResources().getStringArray(R.array.stats_prog_bodys)[2], shadowOf(faq).getMessage().toString());
    }

    @Test
    public void missingStatsKeepTheirFieldsAndOddDatesShowAsSent() {
        View view = LayoutInflater.from(app).inflate(R.layout.fragment_score, null);
        StatsFromWrapper wrapper = new StatsFromWrapper(view);
        // Texts are set before the update so the test can see which views the update leaves alone.
        wrapper.getGeneralLevelView().setText("B1");
        wrapper.getLessonComplView().setText("4");
        // The JSON has only a training part, so the general and progression parts are absent and
        // the level and lessons texts are expected to keep their preset values.
        Stats stats = GSONUtils.fromJson("{\"training\":{\"first_email\":\"03-05-2024\",\"last_email\":\"soon\"}}", Stats.class);
        wrapper.updateLevelViews(stats.getGeneral());
        wrapper.updateProgressionViews(stats.getProgression());
        wrapper.updateTrainingViews(stats.getTraining());
        assertEquals("B1", text(view, R.id.score_general_level));
        assertEquals("4", text(view, R.id.score_lessons_coml));
        // The first date's leading part is read as the month and its middle part as the day; a
        // last date that does not parse is shown exactly as sent.
        assertEquals("5 March 2024", text(view, R.id.score_first_lesson));
        assertEquals("soon", text(view, R.id.score_last_lesson));
    }
}
