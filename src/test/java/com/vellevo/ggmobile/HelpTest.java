/*
 * Opens the help screen from the drawer of a logged-in home and taps rows of its list. A question
 * row opens HelpOpenActvity showing that question and answer, the contact row starts a chooser
 * around a mailto intent, and the last row starts the guided tour with Before.HELP. Row positions
 * follow the list layout: the header is at 0, questions at 1 to n, the contact row at n+1 and the
 * tour at n+2.
 */
package com.vellevo.ggmobile;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vellevo.ggmobile.activity.GuidedTourActivity;
import com.vellevo.ggmobile.activity.HelpOpenActvity;
import com.vellevo.ggmobile.menu.SlidingAction;

import org.junit.Test;

import static com.vellevo.ggmobile.VerifyTest.mailField;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends DrawerAppTest {

    @Test
    public void helpOpensAnswersTheGuidedTourAndTheContactMail() throws Exception {
        openHome("hal@example.com");
        tapDrawer(SlidingAction.HELP);
        ListView list = (ListView) main.findViewById(R.id.help_list);
        String[] questions = main.getResources().getStringArray(R.array.faq_questions);
        String[] answers = main.getResources().getStringArray(R.array.faq_answers);

        // Rows: the header, one per question, the contact row, the guided tour.
        tap(row(list, 2));
        HelpOpenActvity open = follow(main, HelpOpenActvity.class);
        assertEquals(app.getString(R.string.help), shownTitle(open));
        assertEquals(questions[1], ((TextView) open.findViewById(R.id.help_open_question)).getText());
        assertEquals(answers[1], ((TextView) open.findViewById(R.id.help_open_answer)).getText());

        // With n questions the contact row sits at n+1; for example, 5 questions put it at row 6.
        tap(row(list, questions.length + 1));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT, so the mailto data is read from
        // there.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        // mailField, from VerifyTest, reads one field of the mailto URI; the subject combines the
        // app name with the platform.
        assertEquals("Help - " + main.getString(R.string.app_name) + " Android OS", mailField(mail.getData(), "subject"));
        assertEquals("feedback@localhost", mailField(mail.getData(), "to"));

        tap(row(list, questions.length + 2));
        Intent tour = shadowOf(main).getNextStartedActivity();
        assertEquals(GuidedTourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals(GuidedTourActivity.Before.HELP, tour.getSerializableExtra("GET_BEFORE"));
        // Each getNextStartedActivity call takes one entry off the queue, so null here shows the
        // tour row started only the tour.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
