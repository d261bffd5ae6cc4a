/*
 * Shows a Gallery of web views holding only the clicked URL from the intent extras, under a
 * toolbar titled with the lesson passed alongside it.
 */
package com.vellevo.ggmobile.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Gallery;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.adapter.WebViewGalleryAdapter;
import com.vellevo.ggmobile.module.Lesson;

import java.util.ArrayList;

public class GalleryActivity extends BaseChildActivity {

    WebViewGalleryAdapter adapter;
    int pos = 0;
    protected Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The extras must carry "clickedUrl" and a "lesson" object; getTitle is later called on
        // the lesson without a null check.
        String clickedUrl = getIntent().getExtras().getString("clickedUrl");
        getIntent().getExtras().getStringArrayList("urlsArray");
        Lesson lesson = (Lesson) getIntent().getExtras().get("lesson");
        // Only the clicked URL goes into the adapter list, so the gallery has a single item, and
        // pos 0 selects it.
        ArrayList<String> urlSelected = new ArrayList<String>();
        urlSelected.add(clickedUrl);
        adapter = new WebViewGalleryAdapter(this, urlSelected, lesson);

        setContentView(R.layout.gallery);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(lesson.getTitle());
        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(adapter);
        gallery.setSelection(pos);

        // The window background is made transparent only on Honeycomb and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
