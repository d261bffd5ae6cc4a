/*
 * Tests the drawer's portfolio and diploma screen. openHome logs a user in and tapDrawer opens the
 * screen, which lists the user's certificates from the stub server. Tapping a certificate row or
 * the portfolio button starts PdfActivity, which shows a wait dialog while it downloads the
 * document into the app cache under a name per document. openPdf follows that start, waits for the
 * dialog to close and checks the cached file. The second test uses the server's dropNextPdf to cut
 * one download short.
 */
package com.vellevo.ggmobile;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellevo.ggmobile.activity.PdfActivity;
import com.vellevo.ggmobile.api.json.CertificateJson;
import com.vellevo.ggmobile.fragment.PortfolioAndDiplomaFragment;
import com.vellevo.ggmobile.menu.SlidingAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J21: certificates and the portfolio listed, each opened as a PDF downloaded to the cache. */
public class DiplomaTest extends DrawerAppTest {

    /** Sends the user's home lesson back answered, as its page's form would. */
    private void answerHomeLesson(String appKey) throws Exception {
        // Takes the lesson id from the show-lesson URL inside the home JSON text; the capture
        // stops at the next slash.
        Matcher id = Pattern.compile("show-lesson/([^/]+)/").matcher(serverGet("/m/2/home.json", appKey));
        assertTrue(id.find());
        HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl() + "/cbin/posttorfmail.cgi").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("lesson_id=" + id.group(1)).getBytes("UTF-8"));
        }
        // Posting the id to the form's endpoint marks the lesson as answered; a 200 answer
        // confirms the server took it.
        assertEquals(200, post.getResponseCode());
    }

    /** Opens the PDF the activity was started for and waits until it is in the cache and shown. */
    private PdfActivity openPdf(String cacheName) throws Exception {
        PdfActivity pdf = follow(main, PdfActivity.class);
        // The latest dialog right after the follow is the wait dialog. It is captured now, before
        // any other dialog can become the latest.
        Dialog wait = ShadowDialog.getLatestDialog();
        File file = new File(app.getCacheDir(), cacheName);
        waitFor(() -> !wait.isShowing());
        // ISO-8859-1 maps each byte to one char, so the binary file reads without decoding errors.
        // The "%PDF" header shows that a PDF and not an error page was stored.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        return pdf;
    }

    @Test
    public void certificatesAndPortfolioOpenAsPdf() throws Exception {
        openHome("ada@example.com");
        tapDrawer(SlidingAction.PORTFOLIO_AND_DIPLOMA);
        ListView certificates = (ListView) main.findViewById(R.id.listView);
        // The list fills from the network, so the test waits for the fragment and for the new
        // user's single certificate row.
        waitFor(() -> hosted() instanceof PortfolioAndDiplomaFragment && certificates.getChildCount() == 1);
        View portfolio = main.findViewById(R.id.portfolio_btn);
        // Before any lesson is answered there is no portfolio, so its button starts disabled.
        assertFalse(portfolio.isEnabled());
        View row = certificates.getChildAt(0);
        // The begin date is its label followed by a date such as 2020-01-31.
        assertTrue(((TextView) row.findViewById(R.id.diploma_begin_date)).getText().toString()
                .matches(app.getString(R.string.diploma_begin_date_label) + "\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(((TextView) row.findViewById(R.id.diploma_end_date)).getText().toString()
                .startsWith(app.getString(R.string.diploma_end_date_label)));

        row.findViewById(R.id.diploma_button).performClick();
        // The cache name joins "certificate_" and the id of the row's CertificateJson.
        PdfActivity certificate = openPdf("certificate_" + ((CertificateJson) certificates.getAdapter().getItem(0)).getId());
        assertEquals(app.getString(R.string.certficate_title), certificate.getSupportActionBar().getTitle());

        // Once a lesson is answered the portfolio exists; coming back to the screen enables it.
        answerHomeLesson(new VellevoSettings(app).getLogin().getAppKey());
        // Pausing and resuming the home activity is the "coming back" that makes the screen look
        // for the portfolio again.
        home.pause().resume();
        waitFor(portfolio::isEnabled);
        portfolio.performClick();
        assertEquals(app.getString(R.string.portfolio_title), openPdf("portfolio").getSupportActionBar().getTitle());
    }

    @Test
    public void certificateCutOffMidDownloadEndsTheWaitAndIsDownloadedAgain() throws Exception {
        openHome("ada@example.com");
        tapDrawer(SlidingAction.PORTFOLIO_AND_DIPLOMA);
        ListView certificates = (ListView) main.findViewById(R.id.listView);
        waitFor(() -> hosted() instanceof PortfolioAndDiplomaFragment && certificates.getChildCount() == 1);
        View button = certificates.getChildAt(0).findViewById(R.id.diploma_button);
        String cacheName = "certificate_" + ((CertificateJson) certificates.getAdapter().getItem(0)).getId();

        // The connection drops halfway: the wait ends and no part of the certificate is kept.
        server.dropNextPdf();
        button.performClick();
        follow(main, PdfActivity.class);
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        File file = new File(app.getCacheDir(), cacheName);
        // A download that breaks off must leave no file in the cache, or a later open could show
        // the partial certificate.
        assertFalse(file.exists());

        // Opened again, the whole certificate is downloaded.
        button.performClick();
        openPdf(cacheName);
        // The trailing "%%EOF" plus newline shows that the file was read to its end this time.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").endsWith("%%EOF\n"));
    }
}
