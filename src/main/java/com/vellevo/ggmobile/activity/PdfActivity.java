/*
 * Shows a certificate or portfolio PDF kept in the app's cache directory under a name built from
 * the intent extras. When that cached file is missing, a background AsyncTask downloads it and,
 * back on the UI thread, calls onTaskCompleted; when it exists, onCreate calls onTaskCompleted
 * directly. onTaskCompleted loads the cached file into the PDFView. The progress dialog shown in
 * onCreate is shared by every path, and whichever step ends the process dismisses it.
 */
package com.vellevo.ggmobile.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.When;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_pdf)
public class PdfActivity extends BaseDialogActivity implements OnTaskCompleted {

    /**
     * Cache file name: "portfolio" for portfolio URLs, otherwise "certificate_" plus the id, so
     * diploma_id 7 gives "certificate_7".
     */
    private String diploma;
    private String url = "";

    @InjectView(R.id.pdf_view)
    private PDFView pdfView;

    private File file;

    protected Toolbar toolbar;

    private ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        waitDialog = new ProgressDialog(PdfActivity.this);
        waitDialog.setMessage(getString(R.string.please_wait));
        waitDialog.setCancelable(false);
        // The dialog stays up until the PDF loads, fails to load or to download, or no file is found.
        waitDialog.show();

        //Setup the ActionBar
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.certficate_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();

        // Saved state stands in for the extras only when the intent carried none.
        if (When.isNull(bundle) && When.notNull(savedInstanceState))
        {
            bundle = savedInstanceState;
        }

        if (When.notNull(bundle)) {
            url = bundle.getString("diploma_url");

            if (url.contains("portfolio")) {
                diploma = "portfolio";
                getSupportActionBar().setTitle(R.string.portfolio_title);
            } else {
                // Bundle.getInt returns 0 for a missing key, which would name the file
                // "certificate_0".
                diploma = "certificate_" + bundle.getInt("diploma_id");
            }

        }else {
            shortToast("Sorry! Internal Error!");
            finish();
        }

        // Names the same cache file that onTaskCompleted and the download task use.
        File pdfFile = new File(getCacheDir() + "/" + diploma);
        if (!pdfFile.exists())
        {
            // Only the download path reaches onTaskCompleted asynchronously, through the task's
            // onPostExecute.
            startDownload(url);
        }else {
            Log.d("pdf request", "loading pdf from cache");
            onTaskCompleted();
        }

    }

    private void startDownload (String url){
        new DownloadFileAsync(this).execute(url);
    }


    @Override
    public void onTaskCompleted() {
        // Re-checks existence, because onCreate may call this even after a failed download deleted
        // the file.
        file = new File(getCacheDir(), "/" + diploma);
        if(file.exists()) {
            // Double tap zooms, swiping between pages is off, and no minimap is drawn.
            pdfView.fromFile(file)
                    .enableDoubletap(true)
                    .enableSwipe(false)
                    .defaultPage(1)
                    .showMinimap(false)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            // Load success and load error both end the wait, so the dialog never
                            // outlives the load attempt.
                            waitDialog.dismiss();
                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            waitDialog.dismiss();
                        }
                    })
                    .load();
        }else {
            Log.d("pdf loader", "error : no file to load : " + file);
            waitDialog.dismiss();
        }
    }

    /**
     * Inner class, so it reads the activity's diploma name, cache directory and waitDialog
     * directly.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        private OnTaskCompleted listener;

        public DownloadFileAsync(OnTaskCompleted listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... urls) {

            try {

                // Sets the process-wide default cookie handler, accepting all cookies for every
                // later HttpURLConnection in the app, not just this download.
                CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

                URL url = new URL(urls[0]);
                //open the connection
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(false);
                // Dialog changes must run on the UI thread; from here on, the user may cancel the
                // wait while the download runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.setCancelable(true);
                    }
                });
                //finally connect
                connection.connect();

                InputStream in = new BufferedInputStream(url.openStream());

                FileOutputStream output = new FileOutputStream(new File(getCacheDir(), "/" + diploma));

                // 1 MiB buffer; read returns -1 at end of stream, which ends the loop after the
                // last chunk is written.
                byte[] buffer = new byte[1024 * 1024];
                int bufferLength = 0;

                while ((bufferLength = in.read(buffer)) > 0) {
                    output.write(buffer, 0, bufferLength);
                }
                // flush the output
                output.flush();

                //close the output stream when complete //
                output.close();
                in.close();
                // The listener is called on the UI thread only after both streams are closed, so
                // it sees the complete file.
                return urls[0];

            } catch (final Exception e) {
                // A download that breaks off keeps no part of the file under its cache name.
                new File(getCacheDir(), "/" + diploma).delete();
            }
            // Null tells onPostExecute that the download failed, so it only dismisses the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String downloaded) {
            // Runs on the UI thread, where the listener may touch the PDFView.
            if (downloaded != null) {
                listener.onTaskCompleted();
            } else {
                waitDialog.dismiss();
            }
        }
    }
}
