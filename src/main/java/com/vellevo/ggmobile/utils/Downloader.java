package com.vellevo.ggmobile.utils;

import com.crashlytics.android.Crashlytics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies the body of a URL into a local file, replacing the file's content.
 */
public final class Downloader {

    /**
     * Use only static methods
     */
    private Downloader() {
    }

    /**
     * Downloads in the calling thread and returns once the file is written. Despite the name, the
     * caller must not be the UI thread.
     *
     * @return true when the body was written, false on an HTTP or I/O failure (logged).
     */
    public static boolean downloadFileOnMainThread(String url, String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Crashlytics.log("Download failed with HTTP " + connection.getResponseCode() + ": " + url);
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            Crashlytics.logException(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Starts the download on a new thread and returns at once; nothing reports when it ends.
     */
    public static void downloadFileInBackground(final String url, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFileOnMainThread(url, path);
            }
        }).start();
    }
}
