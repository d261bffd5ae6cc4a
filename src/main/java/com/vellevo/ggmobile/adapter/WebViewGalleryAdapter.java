/*
 * Shows one zoomable image per URL of a lesson. For each position, getView uses the lesson's saved
 * file when LessonSaver reports it saved. Otherwise it downloads the image on a new thread through
 * loadBitmap and OpenHttpConnection when a network is available. With neither, it shows an alert
 * whose button finishes the activity. Bitmaps are set on the UI thread through imageView.post in
 * both image paths.
 */
package com.vellevo.ggmobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.lesson.LessonSaveHelper;
import com.vellevo.ggmobile.lesson.LessonSaver;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.NetworkUtils;
import com.vellevo.ggmobile.utils.TouchImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class WebViewGalleryAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Activity context;
    private ArrayList<String> urlsArray;
    private Lesson lesson;

    public WebViewGalleryAdapter(Activity act, ArrayList<String> urlsArray, Lesson lesson) {
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = act;
        this.lesson = lesson;
        this.urlsArray = urlsArray;
    }

    public int getCount() {
        return this.urlsArray.size();
    }

    public Object getItem(int position) {
        return urlsArray.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) view = inflater.inflate(R.layout.gallery_image, null);
        final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.webViewGalery);

        final String url = urlsArray.get(position);
        // The view is tagged with the URL it shows now, so a download for a URL it showed before
        // does not replace its image.
        imageView.setTag(url);
        int slashIndex = url.lastIndexOf('/');
        String imgName = url.substring(slashIndex);
        if (LessonSaver.isFileSaved(context.getApplicationContext(), lesson, imgName)) {
            final File dir = LessonSaveHelper.getLessonDirectory(context, lesson);
            final Bitmap bm = BitmapFactory.decodeFile(new File(dir + imgName).getAbsolutePath(), new BitmapFactory.Options());
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bm);
                }
            });
        } else if (NetworkUtils.hasNetworkConnection(context.getApplicationContext())) {
            // Each call without a saved file starts its own thread, so scrolling back to a
            // position downloads its image again.
            new Thread(new Runnable() {
                public void run() {
                    final Bitmap bm = loadBitmap(url, new BitmapFactory.Options());
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // bm is null when reading failed or the response was not 200.
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bm);
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Raised on every getView call that finds neither a saved file nor a network
            // connection.
            DialogUtils.alert(context, context.getString(R.string.alert), context.getString(R.string.network_error_msg), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    context.finish();
                }
            });
        }
        // Returning true only for ACTION_DOWN consumes that event before TouchImageView's own
        // onTouchEvent sees it. The later events of the gesture return false and still reach it.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });
        return view;
    }

    /**
     * Returns null when the connection fails with an IOException or when OpenHttpConnection yields
     * no stream, since BitmapFactory.decodeStream gives null for a null input.
     */
    public static Bitmap loadBitmap(String url, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = OpenHttpConnection(url);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Issues a GET and returns the body stream only on HTTP 200. For any other status it
     * disconnects and returns null, and the caller closes any stream it gets.
     */
    private static InputStream OpenHttpConnection(String strURL) throws IOException {
        InputStream inputStream = null;
        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();
        HttpURLConnection httpConn = (HttpURLConnection) conn;
        httpConn.setRequestMethod("GET");
        httpConn.connect();
        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
            inputStream = httpConn.getInputStream();
        else
            httpConn.disconnect();
        return inputStream;
    }
}
