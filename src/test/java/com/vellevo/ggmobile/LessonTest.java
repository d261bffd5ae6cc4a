/*
 * Covers doing a lesson, its result screen, the correction and vocabulary views and the image
 * gallery. Robolectric renders no web pages, so showPages fires onPageFinished for the index URL
 * and then for about:blank, and parses the HTML the app loaded with loadDataWithBaseURL. js calls
 * methods on the page's JavaScriptInterface bridge by reflection, as the page's script would. post
 * sends a real HTTP form to the fake server. bar reads which navigation buttons are visible, so
 * page changes can be checked as short strings.
 */
package com.vellevo.ggmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.vellevo.ggmobile.activity.GalleryActivity;
import com.vellevo.ggmobile.activity.LessonActivity;
import com.vellevo.ggmobile.activity.LessonResultActivity;
import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.api.json.MessageResponseJson;
import com.vellevo.ggmobile.lesson.DetailOptions;
import com.vellevo.ggmobile.lesson.LessonSaver;
import com.vellevo.ggmobile.module.Lesson;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static com.vellevo.ggmobile.HomeLessonTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 do a lesson, J11 lesson result, J12 correction and vocabulary, J14 image viewer. */
public class LessonTest extends AppTest {

    /** Answers to the first lesson's five inputs, one of them wrong. */
    private static final String ANSWERS = "&answer_1=took&answer_2=brought&answer_3=left&answer_4=red&answer_5=snowing";

    /** Logs in, opens home and taps one of its buttons: the LessonActivity it starts. */
    private LessonActivity fromHome(int button, int ripple) throws Exception {
        logIn("ada@example.com");
        MainActivity main = launch(MainActivity.class, launcher()).get();
        // The buttons stay disabled until the home lesson has loaded, so the click waits for it.
        waitFor(() -> main.findViewById(button).isEnabled());
        main.findViewById(button).performClick();
        // The click acts through a RippleView, so its animation is played out before the started
        // activity is followed.
        ripple(main.findViewById(ripple));
        return follow(main, LessonActivity.class);
    }

    /** The ripple animation of a RippleView runs to its end, as drawing frames would. */
    static void ripple(View view) {
        ((RippleView) view).animateRipple(1, 1);
        // A small canvas is enough: each draw advances the ripple by one frame, and 200 frames let
        // it finish.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 200; frame++) {
            view.draw(canvas);
        }
    }

    private static WebView web(Activity lesson) {
        return (WebView) lesson.findViewById(R.id.lesson_web_view);
    }

    /** Plays the WebView: the index page finishes, then the generated lesson page; returns it. */
    private Document showPages(LessonActivity lesson) throws Exception {
        WebView web = web(lesson);
        // LessonActivity first loads INDEX_URL; finishing that page makes the app build the lesson
        // page and load it as data.
        assertEquals(LessonActivity.INDEX_URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, LessonActivity.INDEX_URL);
        // The generated page arrives asynchronously, so the test waits for loadDataWithBaseURL
        // before reading it.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // Finishing the generated page, whose URL is about:blank, lets the app set up its
        // navigation for it.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        return Jsoup.parse(shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** Calls a method of the page's JavaScriptInterface object, as the page's script would. */
    private static void js(Activity lesson, String method, Class<?> type, Object arg) throws Exception {
        Object bridge = shadowOf(web(lesson)).getJavascriptInterface("JavaScriptInterface");
        Method m = bridge.getClass().getMethod(method, type);
        // The bridge class or method may not be public, so access is forced before invoking.
        m.setAccessible(true);
        m.invoke(bridge, arg);
        // Runs the UI work the bridge posted to the main thread, so the bar and screen are updated
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A form POST as the WebView sends it; returns the answer page. */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // The "\A" delimiter makes the whole response one token, so next() returns the full body.
        return new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The navigation bar as seen: title, then "<" / ">" / "send" for the buttons shown. */
    private static String bar(Activity a) {
        // A hidden action container marks the last-page layout, where only prev_left and send can
        // appear.
        boolean send = !shown(a, R.id.action_container);
        // For example, on the middle page of three: "2 of 3" plus " <" from action_prev and " >"
        // from action_next.
        return text(a, R.id.lesson_action_bar_title) + (send ? "" : shown(a, R.id.action_prev) ? " <" : "")
                + (send ? (shown(a, R.id.action_prev_left) ? " <" : "") + (shown(a, R.id.action_send) ? " send" : "")
                : shown(a, R.id.action_next) ? " >" : "");
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void lessonPagesNavigateAndSendOpensResult() throws Exception {
        LessonActivity lesson = fromHome(R.id.lesson_btn, R.id.lessonRippleView);
        Document page = showPages(lesson);
        // Three parts, so the bar below counts "1 of 3" to "3 of 3".
        assertEquals(3, page.select("div.part").size());
        assertEquals("1 of 3 >", bar(lesson));
        lesson.findViewById(R.id.action_next).performClick();
        assertEquals("2 of 3 < >", bar(lesson));
        lesson.findViewById(R.id.action_next).performClick();
        // On the last page Next gives way to send, and Previous moves to the left-hand button.
        assertEquals("3 of 3 < send", bar(lesson));
        lesson.findViewById(R.id.action_prev_left).performClick();
        assertEquals("2 of 3 < >", bar(lesson));
        // The page moves itself (a link inside it).
        js(lesson, "changeNavigationPage", int.class, 0);
        assertEquals("1 of 3 >", bar(lesson));
        js(lesson, "changeNavigationPage", int.class, 2);
        assertEquals("3 of 3 < send", bar(lesson));

        lesson.findViewById(R.id.action_send).performClick();
        // Send hides the lesson view while the answers go out.
        assertEquals(View.GONE, web(lesson).getVisibility());
        // The page's form posts its fields to its action; the answer page finishes (in a view of
        // its own here, to see what the app runs in it) and its first pre goes to submitResponse.
        Element form = page.getElementById("lessonForm");
        // The lesson id is read from the page's own form, so the body matches what that form would
        // post.
        String body = "lesson_id=" + form.select("[name=lesson_id]").val() + "&part=L" + ANSWERS;
        String answer = post(form.attr("action"), body);
        WebView answerPage = new WebView(lesson);
        // The finished answer page is given a separate WebView so the javascript URL the app loads
        // into it can be inspected there.
        shadowOf(web(lesson)).getWebViewClient().onPageFinished(answerPage, form.attr("action"));
        assertTrue(shadowOf(answerPage).getLastLoadedUrl().contains("JavaScriptInterface.submitResponse"));
        // The first pre of the server's answer page carries the response that submitResponse
        // receives.
        js(lesson, "submitResponse", String.class, Jsoup.parse(answer).select("pre").first().html());
        assertTrue(lesson.isFinishing());
        LessonResultActivity result = follow(lesson, LessonResultActivity.class);
        assertEquals(app.getString(R.string.result), shownTitle(result));
        assertEquals("Thank you, your answers have been sent. Your correction is ready.",
                text(result, R.id.result_message_text));
    }

    @Test
    public void noNetworkOffersRetry() throws Exception {
        LessonActivity lesson = fromHome(R.id.lesson_btn, R.id.lessonRippleView);
        server.stop();
        shadowOf(web(lesson)).getWebViewClient().onPageFinished(web(lesson), LessonActivity.INDEX_URL);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        server.start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(web(lesson)).getLastLoadDataWithBaseURL() != null);
    }

    @Test
    public void vocabularyIsShownReadOnly() throws Exception {
        LessonActivity vocabulary = fromHome(R.id.lesson_vocabulary_btn, R.id.vocabularyRippleView);
        Document page = showPages(vocabulary);
        assertEquals("umbrella", page.select("dt").first().text());
        assertTrue(page.select("input[type=text]").isEmpty());
        assertEquals("1 of 1 < send", bar(vocabulary));
    }

    @Test
    public void storyImageOpensGallery() throws Exception {
        LessonActivity lesson = fromHome(R.id.lesson_btn, R.id.lessonRippleView);
        String image = server.getBaseUrl() + "/img/umbrella.png";
        assertEquals(image, showPages(lesson).select("a > img.story-image").parents().first().attr("href"));
        // The app saves the story image under LESSONS/<lesson id>/umbrella.png in its files
        // directory; the wait blocks until that file has content.
        File saved = new File(app.getFilesDir(), "LESSONS/" + LessonSaver.readHomeLesson(app).getId() + "/umbrella.png");
        waitFor(() -> saved.length() > 0);
        // The saved copy is told from the network's image by its width.
        ImageIO.write(new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB), "png", saved);

        // Returning true shows the app handles the image link itself instead of loading it in the
        // view.
        assertTrue(shadowOf(web(lesson)).getWebViewClient().shouldOverrideUrlLoading(web(lesson), image));
        // peek keeps the intent in the queue for follow and lets it be relaunched later.
        Intent tap = shadowOf(lesson).peekNextStartedActivity();
        GalleryActivity gallery = follow(lesson, GalleryActivity.class);
        assertEquals("The lost umbrella", gallery.getSupportActionBar().getTitle());
        assertEquals(100, shownImageWidth(gallery));
        // Without the saved copy the image comes from the network.
        assertTrue(saved.delete());
        // The same intent launched again after the file is deleted shows the 320-wide network
        // image.
        assertEquals(320, shownImageWidth(launch(GalleryActivity.class, tap).get()));
    }

    private int shownImageWidth(GalleryActivity gallery) throws Exception {
        ImageView view = (ImageView) gallery.findViewById(R.id.webViewGalery);
        // The image loads asynchronously, so the wait ends only when a bitmap is set.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** The result screen as submitResponse opens it, then the lesson's answers reach the server. */
    private LessonResultActivity resultThenAnswers(boolean status) throws Exception {
        LessonResultActivity result = result(status);
        assertEquals("Thank you.", text(result, R.id.result_message_text));
        // Before the answers are in, the correction does not exist yet.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertFalse(shown(result, R.id.result_btn));
        // Answers go straight to the server's post URL, after which the correction can be
        // produced.
        post(server.getBaseUrl() + "/cbin/posttorfmail.cgi", "lesson_id=" + LessonSaver.readHomeLesson(app).getId()
                + "&part=L" + ANSWERS);
        return result;
    }

    /** The result screen as submitResponse opens it after today's lesson. */
    private LessonResultActivity result(boolean status) throws Exception {
        logIn("ada@example.com");
        MainActivity main = launch(MainActivity.class, launcher()).get();
        waitFor(() -> main.findViewById(R.id.lesson_btn).isEnabled());
        // status decides between the normal result and the refused one; the message text is shown
        // as is.
        MessageResponseJson response = GSONUtils.fromJson("{\"status\":" + status + ",\"message\":\"Thank you.\"}",
                MessageResponseJson.class);
        Intent intent = new Intent(app, LessonResultActivity.class)
                .putExtra("com.vellevo.ggmobile.api.MESSAGE.RESPONSE", response)
                .putExtra("com.gymglsih.ggmobile.module.LESSON", LessonSaver.readHomeLesson(app))
                .putExtra("submit-from", DetailOptions.Type.LESSON.ordinal());
        return launch(LessonResultActivity.class, intent).get();
    }

    @Test
    public void resultPollsTheCorrectionThenOpensIt() throws Exception {
        LessonResultActivity result = resultThenAnswers(true);
        // Each check moves the main looper 2 s on, so the polls run until the button appears.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return shown(result, R.id.result_btn);
        });
        assertEquals(app.getString(R.string.correction_btn), text(result, R.id.result_btn));
        result.findViewById(R.id.recommend_btn).performClick();
        assertEquals("market://details?id=com.vellevo.ggmobile",
                shadowOf(result).getNextStartedActivity().getData().toString());

        result.findViewById(R.id.result_btn).performClick();
        ripple(result.findViewById(R.id.resultRippleView));
        LessonActivity correction = follow(result, LessonActivity.class);
        assertEquals(DetailOptions.Type.CORRECTION, correction.getType());
        Document page = showPages(correction);
        // ANSWERS has one wrong answer of five, hence 4 of 5.
        assertTrue(page.text().contains("You got 4 of 5 answers right."));
        assertTrue(page.select("input[type=text]").isEmpty());
    }

    @Test
    public void refusedAnswersShowBanAndDoNotPoll() throws Exception {
        LessonResultActivity result = resultThenAnswers(false);
        // A false status shows the ban icon in place of the normal result mark.
        assertEquals(app.getString(R.string.icon_ban), text(result, R.id.result_message));
        Thread.sleep(300);
        // Ten seconds of looper time without the button shows no polling reached a correction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(shown(result, R.id.result_btn));
    }

    @Test
    public void postUrlWithAnEncodedCharacterStillShowsTheLesson() throws Exception {
        LessonActivity home = fromHome(R.id.lesson_btn, R.id.lessonRippleView);
        Lesson saved = LessonSaver.readHomeLesson(app);
        // The post URL carries an encoded "@" (%40) in its query.
        DetailOptions options = new DetailOptions.Builder(saved.getHtmlHost())
                .setPostUrl("/cbin/posttorfmail.cgi?email=ada%40example.com").setDetailUrl(saved.getLessonUrl())
                .setType(DetailOptions.Type.LESSON).build();
        LessonActivity lesson = launch(LessonActivity.class,
                new Intent(home.getIntent()).putExtra(DetailOptions.KEY_EXTRAS, options)).get();
        // The form action equals buildPostUrl with the encoded character intact, and the bar shows
        // the page still works.
        assertEquals(options.buildPostUrl(), showPages(lesson).getElementById("lessonForm").attr("action"));
        assertEquals("1 of 3 >", bar(lesson));
    }

    @Test
    public void galleryGivesTheTappedImageAsItsItem() throws Exception {
        LessonActivity lesson = fromHome(R.id.lesson_btn, R.id.lessonRippleView);
        showPages(lesson);
        String image = server.getBaseUrl() + "/img/umbrella.png";
        assertTrue(shadowOf(web(lesson)).getWebViewClient().shouldOverrideUrlLoading(web(lesson), image));
        Gallery images = (Gallery) follow(lesson, GalleryActivity.class).findViewById(R.id.gallery);
        // The gallery's selected item is the tapped image's URL itself.
        assertEquals(image, images.getSelectedItem());
    }

    @Test
    public void resultOffersTheCorrectionWhenPollingGivesUp() throws Exception {
        // No answers are posted here, so polling never finds the correction.
        LessonResultActivity result = result(true);
        // The correction is not there while the polls go on (the answers reach the server later):
        // once they stop, the button still leads on to it.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return shown(result, R.id.result_btn);
        });
        result.findViewById(R.id.result_btn).performClick();
        ripple(result.findViewById(R.id.resultRippleView));
        assertEquals(DetailOptions.Type.CORRECTION, follow(result, LessonActivity.class).getType());
    }
}
