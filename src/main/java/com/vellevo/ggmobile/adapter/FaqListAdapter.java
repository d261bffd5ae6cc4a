/*
 * Shows an array of FAQ question strings as a list with one TextView row per entry, reusing
 * recycled rows through a ViewHolder stored in the view tag.
 */
package com.vellevo.ggmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.When;

public class FaqListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String[] dataset;

    public FaqListAdapter(Context context, String[] dataset) {
        inflater = LayoutInflater.from(context);
        this.dataset = dataset;
    }

    @Override
    public int getCount() {
        return dataset.length;
    }

    @Override
    public Object getItem(int position) {
        return dataset[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row inflates help_list_item and looks up help_question; a recycled row gets
        // its holder back from the tag.
        if(When.isNull(convertView)) {
            convertView = inflater.inflate(R.layout.help_list_item, parent, false);

            holder = new ViewHolder();
            holder.setQuestionView((TextView) convertView.findViewById(R.id.help_question));
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();

        // The text is reset on every bind, so a recycled row never keeps the previous question.
        holder.getQuestionView().setText(dataset[position]);
        return convertView;
    }

    private class ViewHolder {
        private TextView questionView;

        public ViewHolder() {
        }

        public TextView getQuestionView() { return questionView; }
        public void setQuestionView(TextView v) { questionView = v; }
    }
}
