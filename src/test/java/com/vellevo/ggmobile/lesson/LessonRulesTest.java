/*
 * Checks the lesson rules the app's screens depend on, using the test server and app context that
 * AppTest provides. Lessons are parsed from JSON with GSONUtils, with the lesson id carried in the
 * lesson_url path. The tests check four things: the exact HTML built from a DetailWrapper, how ids
 * name folders and detail files, saving and reading lessons with their downloaded images, and
 * equality for lessons with no URL.
 */
package com.vellevo.ggmobile.lesson;

import com.vellevo.ggmobile.AppTest;
import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.module.LessonDetail;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the lesson screens rest on: the lesson HTML, lesson ids and storage. */
public class LessonRulesTest extends AppTest {

    /**
     * The image URL points at the test server, so saving a lesson fetches a real file. The
     * lesson_url puts the id in the segment before the file name: for example, "4711" gives
     * "/m/2/show-lesson/4711/L.json", and the id rules read "4711" back from it.
     */
    private Lesson lesson(String id) {
        String img = server.getBaseUrl() + "/img/umbrella.png";
        return GSONUtils.fromJson("{\"title\":\"T" + id + "\",\"src\":\"" + img + "\",\"lesson_url\":\"/m/2/show-lesson/"
                + id + "/L.json\"}", Lesson.class);
    }

    /**
     * The header and hidden input are fixed so that the expected HTML can be compared in full.
     * Each page string becomes its own "part-N" div, numbered from 0 in list order.
     */
    private DetailWrapper wrapper(String... pages) {
        LessonDetail detail = new LessonDetail();
        detail.setHeader("<title>H</title>");
        detail.setInputs("<input type=\"hidden\" name=\"part\" value=\"L\"/>");
        detail.setPages(Arrays.asList(pages));
        DetailWrapper wrapper = new DetailWrapper();
        wrapper.setLessonDetail(detail);
        wrapper.setOptions(new DetailOptions.Builder("http://host").setPostUrl("/post").setDetailUrl("/m/2/show-lesson/7/L.json")
                .setType(DetailOptions.Type.LESSON).build());
        return wrapper;
    }

    @Test
    public void lessonHtmlHoldsHeaderFormInputsAndPagesInOrder() {
        // The second page contains a "%" that must appear unchanged in the output.
        String html = LessonUtils.buildLessonDetailHtml(wrapper("<p>one</p>", "<p>100% two</p>"));
        assertEquals("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><title>H</title>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/www/vellevo.css\" /></head><body>"
                + "<script src=\"file:///android_asset/www/vellevo.js\"></script>"
                + "<form id=\"lessonForm\" action=\"http://host/post\" method=\"POST\">"
                + "<div id=\"lesson-page\" style=\"height:auto;width:auto\"><input type=\"hidden\" name=\"part\" value=\"L\"/>"
                + "<div class=\"part\" id=\"part-0\"><p>one</p></div><div class=\"part\" id=\"part-1\"><p>100% two</p></div>"
                + "</div></form></body></html>", html);
    }

    @Test
    public void lessonIdNamesTheLessonFolderAndDetailFiles() {
        Lesson lesson = lesson("4711");
        assertEquals("4711", lesson.getId());
        assertEquals("4711", LessonSaveHelper.getLessonId(lesson));
        assertEquals(new File(app.getFilesDir(), "LESSONS/4711"), LessonSaveHelper.getLessonDirectory(app, lesson));
        // Only L.json, F.json and FOFF.json count as detail suffixes; any other name, such as
        // X.json, gives null.
        for (String name : new String[] {"L.json", "F.json", "FOFF.json", "X.json"}) {
            DetailOptions options = new DetailOptions.Builder("http://host").setDetailUrl("/m/2/show-lesson/4711/" + name)
                    .setType(DetailOptions.Type.LESSON).build();
            assertEquals(name.equals("X.json") ? null : name, LessonSaveHelper.getDetailsuffix(options));
        }
    }

    @Test
    public void savedLessonsAreReadBackAndCleared() throws Exception {
        assertTrue(LessonSaver.saveHomeLesson(app, lesson("1")));
        // The saved lesson points at its image, downloaded into the lesson folder.
        File image = new File(app.getFilesDir(), "LESSONS/1/umbrella.png");
        assertEquals("file://" + image, LessonSaver.readHomeLesson(app).getImageUrl());
        assertTrue(LessonSaver.savePreviousLessons(app, Arrays.asList(lesson("2"), lesson("3"))));
        assertEquals("T3", LessonSaver.readPreviousLessons(app).get(1).getTitle());
        // The images may arrive after the save calls return, so the test polls until all three
        // files have content before it asks isFileSaved.
        waitFor(() -> image.length() > 0 && new File(app.getFilesDir(), "LESSONS/3/umbrella.png").length() > 0
                && new File(app.getFilesDir(), "LESSONS/2/umbrella.png").length() > 0);
        assertTrue(LessonSaver.isFileSaved(app, lesson("1"), "/umbrella.png"));

        // A damaged home file reads as no lesson.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "HOME/home_lesson.json"));
        out.write("{not json".getBytes("UTF-8"));
        out.close();
        assertNull(LessonSaver.readHomeLesson(app));

        // Clearing the previous lessons leaves the image folders in place; only
        // clearLessonsDirectory removes them, which the missing image then shows.
        LessonSaver.clearPreviousLesson(app);
        assertFalse(LessonSaver.isPreviousLesson(app));
        assertTrue(LessonSaveHelper.clearLessonsDirectory(app));
        assertFalse(image.exists());
    }

    @Test
    public void lessonWithoutLessonUrlHasNoIdAndStillCompares() throws Exception {
        // As lessons.json gives a lesson once the offer has ended: no lesson URL.
        Lesson ended = GSONUtils.fromJson("{\"title\":\"T1\",\"status\":\"N\"}", Lesson.class);
        assertNull(ended.getId());
        // Comparing against a lesson with a null id must give false without throwing.
        assertFalse(lesson("1").equals(ended));
        // The set lookup depends on hashCode and equals both accepting a null id.
        assertTrue(new HashSet<>(Arrays.asList(lesson("1"), ended)).contains(ended));
    }
}
