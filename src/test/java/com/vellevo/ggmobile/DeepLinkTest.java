/*
 * Checks how MainActivity handles the lesson links of the e-mails. Each test logs a user in
 * against the stub server and stores lessons the way the app's screens would. It then launches
 * MainActivity with the VIEW intent that open builds, and opened reads the intent MainActivity
 * started next. The query carries e, the URL-encoded e-mail, and s, a lesson id; the tests show
 * that an optional t picks the lesson part. Lessons must be stored before open is called, because
 * a link whose id matches no stored lesson leaves the user on the home screen.
 */
package com.vellevo.ggmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.reflect.TypeToken;
import com.vellevo.ggmobile.activity.GuidedTourActivity;
import com.vellevo.ggmobile.activity.LessonActivity;
import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.lesson.DetailOptions;
import com.vellevo.ggmobile.lesson.LessonSaver;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.module.Login;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the lesson links of the lesson e-mails. */
public class DeepLinkTest extends AppTest {

    /**
     * Builds the intent a browser sends for the open-lesson path on port 8765, the port AppTest
     * starts the server on. It first asserts that the package manager resolves the intent to
     * MainActivity, so the manifest's intent filter is tested as well as the activity.
     */
    private MainActivity open(String query) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765/m/open-lesson?" + query))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return launch(MainActivity.class, view).get();
    }

    /** The lesson options given to the LessonActivity that the link opened. */
    private DetailOptions opened(MainActivity main, Lesson lesson) {
        // MainActivity must finish itself when it hands the link on, so the next intent it started
        // is the one for LessonActivity.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), next.getComponent().getClassName());
        // The lesson travels as a parcelable extra under this key. Only its id is compared here;
        // lessonScreenGetsTheWholeLesson checks the rest.
        assertEquals(lesson.getId(), ((Lesson) next.getParcelableExtra("com.gymglsih.ggmobile.module.LESSON")).getId());
        return next.getParcelableExtra(DetailOptions.KEY_EXTRAS);
    }

    @Test
    public void linkOpensTheStoredHomeLesson() throws Exception {
        Login login = logIn("ada@example.com");
        // The home lesson is fetched with the user's app key, as the app asks for it, then stored
        // as the home lesson the link points at.
        Lesson home = GSONUtils.fromJson(serverGet("/m/2/home.json", login.getAppKey()), Lesson.class);
        LessonSaver.saveHomeLesson(app, home);
        DetailOptions options = opened(open("e=ada%40example.com&s=" + home.getId()), home);
        assertEquals(DetailOptions.Type.LESSON, options.getType());
        // For the LESSON type, the detail URL is built from the lesson's host followed by its
        // lesson path.
        assertEquals(home.getHtmlHost() + home.getLessonUrl(), options.buildDetailUrl());
    }

    @Test
    public void linkTypeChoosesThePreviousLessonPart() throws Exception {
        Login login = logIn("ada@example.com");
        // Two deliveries give the user an older lesson, so previous.get(1) below exists.
        server.deliverLesson("ada@example.com");
        server.deliverLesson("ada@example.com");
        List<Lesson> previous = GSONUtils.getGson().fromJson(serverGet("/m/2/lessons.json", login.getAppKey()),
                new TypeToken<List<Lesson>>() {}.getType());
        // As the previous-lessons screen stores them: today's lesson first.
        LessonSaver.savePreviousLessons(app, previous);
        Lesson today = previous.get(0);
        Lesson older = previous.get(1);
        // Confirms that index 0 holds the current home lesson, the order in which the
        // previous-lessons screen stores them.
        assertEquals(GSONUtils.fromJson(serverGet("/m/2/home.json", login.getAppKey()), Lesson.class).getId(), today.getId());

        // t=F opens the correction part and t=FOFF opens the vocabulary part; each is checked
        // against that lesson's own URL for the part.
        DetailOptions correction = opened(open("e=ada%40example.com&s=" + older.getId() + "&t=F"), older);
        assertEquals(DetailOptions.Type.CORRECTION, correction.getType());
        assertEquals(older.getCorrectionUrl(), correction.getDetailUrl());
        DetailOptions vocabulary = opened(open("e=ada%40example.com&s=" + today.getId() + "&t=FOFF"), today);
        assertEquals(DetailOptions.Type.VOCABULARY, vocabulary.getType());
        assertEquals(today.getVocabularyUrl(), vocabulary.getDetailUrl());

        // A lesson that is not stored opens the home screen.
        MainActivity main = open("e=ada%40example.com&s=999999");
        // An id that matches no stored lesson keeps MainActivity open, starts nothing and leaves
        // the login in place.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("ada@example.com", new VellevoSettings(app).getLogin().getEmail());
    }

    @Test
    public void otherUserOrNoLoginLogsOutToTheTour() {
        logIn("ada@example.com");
        // On the first pass the link's e-mail differs from the logged-in one, which clears the
        // login. On the second pass there is no login at all. Both passes must lead to
        // GuidedTourActivity with Before.LOGIN.
        for (int i = 0; i < 2; i++) {
            // First another user's link, then any link once logged out.
            MainActivity main = open("e=bob%40example.com&s=1001");
            assertNull(new VellevoSettings(app).getLogin());
            assertTrue(main.isFinishing());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(GuidedTourActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(GuidedTourActivity.Before.LOGIN, next.getSerializableExtra(GuidedTourActivity.GET_BEFORE));
        }
    }

    @Test
    public void lessonScreenGetsTheWholeLesson() throws Exception {
        Login login = logIn("ada@example.com");
        Lesson home = GSONUtils.fromJson(serverGet("/m/2/home.json", login.getAppKey()), Lesson.class);
        LessonSaver.saveHomeLesson(app, home);
        MainActivity main = open("e=ada%40example.com&s=" + home.getId());
        // The system hands the extras to the lesson screen through a parcel.
        Parcel parcel = Parcel.obtain();
        // The started intent is written to a parcel and read back, as happens between processes.
        // Any Lesson field that its Parcelable code drops then shows up as a mismatch below.
        shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Without the lesson's class loader, the extras read back from the parcel could not
        // rebuild the Lesson.
        received.setExtrasClassLoader(Lesson.class.getClassLoader());
        Lesson passed = received.getParcelableExtra("com.gymglsih.ggmobile.module.LESSON");
        assertEquals(home.getId(), passed.getId());
        // Nested values are compared as well: the stat cache, the reception days and the image
        // URLs.
        assertEquals(home.getStatCache().getLevel(), passed.getStatCache().getLevel());
        assertEquals(home.getStatCache().getParticipationRate(), passed.getStatCache().getParticipationRate());
        assertEquals(home.getReceptionDays().getMonday(), passed.getReceptionDays().getMonday());
        assertEquals(home.getReceptionDays().getSunday(), passed.getReceptionDays().getSunday());
        assertEquals(home.getImageRetinaUrl(), passed.getImageRetinaUrl());
        assertEquals(home.getThumbnailUrl(), passed.getThumbnailUrl());
        assertEquals(home.getThumbnailRetinaUrl(), passed.getThumbnailRetinaUrl());
    }

}
