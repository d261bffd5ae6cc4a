/*
 * Shows lessons as rows with a title, a sent date formatted through Pretty.displayDate with the
 * French locale, and an image loaded asynchronously by Universal Image Loader. setDataSet swaps in
 * the caller's list and refreshes. getView binds each row through a static ViewHolder stored in
 * the view tag. Every image load shares the display options built once in the constructor.
 */
package com.vellevo.ggmobile.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.utils.Pretty;
import com.vellevo.ggmobile.utils.When;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LessonListAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 until setDataSet is called; after that it is the caller's own
     * list, so outside changes to it show on the next refresh.
     */
    private List<Lesson> dataSet = new ArrayList<>();
    private final LayoutInflater inflater;
    private final DisplayImageOptions options;

    public LessonListAdapter(FragmentActivity activity) {
        inflater = LayoutInflater.from(activity);
        // A transparent placeholder covers both loading and failure, images are scaled exactly to
        // the target, and results are cached in memory and on disc.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.transparent_image) // resource or drawable
                .showImageOnFail(R.drawable.transparent_image) // resource or drawable
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888) // default
                .build();
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (When.isNull(convertView)) {
            convertView = inflater.inflate(R.layout.lesson_list_item_v2, parent, false);
            holder = new ViewHolder();
            holder.setImageView((ImageView) convertView.findViewById(R.id.list_item_image));
            holder.setTitleView((TextView) convertView.findViewById(R.id.list_item_title));
            holder.setDateView((TextView) convertView.findViewById(R.id.list_item_date));
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        final Lesson lesson = dataSet.get(position);
        // A null entry leaves a recycled row showing whatever it displayed before.
        if (When.notNull(lesson)) {
            holder.getTitleView().setText(lesson.getTitle());
            String readableSentDate = Pretty.displayDate(lesson.getSentDate(), "dd MMMM yyyy", "d MMMM yyyy", Locale.FRENCH);
            holder.getDateView().setText(readableSentDate);
            String url = lesson.getImageUrl();
            // Falls back to the thumbnail when the lesson has no full image URL.
            if (url == null)
                url = lesson.getThumbnailUrl();
            ImageAware imageAware = new ImageViewAware(holder.getImageView(), false);
            // Each bind starts a load into the row's own image view, so a recycled row is pointed
            // at the new lesson's image.
            ImageLoader.getInstance().displayImage(url, imageAware, options);
        }
        return convertView;
    }

    public void setDataSet(List<Lesson> lessons) {
        // A null list is ignored and the current rows stay as they are.
        if (When.notNull(lessons)) {
            this.dataSet = lessons;
            notifyDataSetChanged();
        }
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView dateView;

        public ImageView getImageView() { return imageView; }
        public void setImageView(ImageView v) { imageView = v; }
        public TextView getTitleView() { return titleView; }
        public void setTitleView(TextView v) { titleView = v; }
        public TextView getDateView() { return dateView; }
        public void setDateView(TextView v) { dateView = v; }
    }
}
