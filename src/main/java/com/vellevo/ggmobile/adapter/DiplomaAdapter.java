/*
 * Lists certificates, one row each, showing a description, a begin date and an end date. Each date
 * text is a localized label followed directly by the raw value from the CertificateJson. Each
 * row's button starts PdfActivity, passing the certificate's PDF URL under "diploma_url" and its
 * id under "diploma_id". Views are recycled through a ViewHolder stored in the row tag.
 */
package com.vellevo.ggmobile.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.activity.PdfActivity;
import com.vellevo.ggmobile.api.json.CertificateJson;
import com.vellevo.ggmobile.utils.When;

public class DiplomaAdapter extends BaseAdapter {

    /**
     * Read by index for count, item and row content; it is never replaced after construction, so a
     * click reads the same entry its row was bound from.
     */
    private CertificateJson[] dataSet;
    private final LayoutInflater inflater;
    /**
     * Serves as the inflater context, the source of the label strings and the starter of
     * PdfActivity.
     */
    private FragmentActivity activity;

    public DiplomaAdapter(FragmentActivity activity, CertificateJson[] dataSet) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.dataSet = dataSet;
    }

    @Override
    public int getCount() {
        return dataSet.length;
    }

    @Override
    public Object getItem(int position) {
        return dataSet[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (When.isNull(convertView)) {
            convertView = inflater.inflate(R.layout.diploma_item, parent, false);

            holder = new ViewHolder();
            holder.setDiplomaDescription((TextView) convertView.findViewById(R.id.diploma_description));
            holder.setDiplomaBeginDate((TextView) convertView.findViewById(R.id.diploma_begin_date));
            holder.setDiplomaEndDate((TextView) convertView.findViewById(R.id.diploma_end_date));
            holder.setDiplomaButton((Button)convertView.findViewById(R.id.diploma_button));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.getDiplomaDescription().setText(dataSet[position].getDescription());
        // Label and value are joined as they are, so any space between them has to come from the
        // label resource itself.
        holder.getDiplomaBeginDate().setText(activity.getString(R.string.diploma_begin_date_label) + dataSet[position].getBeginDate());
        holder.getDiplomaEndDate().setText(activity.getString(R.string.diploma_end_date_label) + dataSet[position].getEndDate());
        // A fresh listener is set on every bind so a recycled row's button opens the certificate
        // that row now shows.
        holder.getDiplomaButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent diplomaIntent = new Intent(activity, PdfActivity.class);
                Bundle diplomaBundle = new Bundle();
                diplomaBundle.putString("diploma_url", dataSet[position].getPdfUrl());
                diplomaBundle.putInt("diploma_id", dataSet[position].getId());

                diplomaIntent.putExtras(diplomaBundle);
                activity.startActivity(diplomaIntent);
            }
        });

        return convertView;
    }

    /**
     * Caches the four child views of a diploma row so lookups happen only at inflation.
     */
    private class ViewHolder {
        private TextView diplomaDescription;
        private TextView diplomaBeginDate;
        private TextView diplomaEndDate;
        private Button diplomaButton;

        public ViewHolder() {

        }

        public TextView getDiplomaDescription() {
            return diplomaDescription;
        }

        public void setDiplomaDescription(TextView diplomaDescription) {
            this.diplomaDescription = diplomaDescription;
        }

        public TextView getDiplomaBeginDate() {
            return diplomaBeginDate;
        }

        public void setDiplomaBeginDate(TextView diplomaBeginDate) {
            this.diplomaBeginDate = diplomaBeginDate;
        }

        public TextView getDiplomaEndDate() {
            return diplomaEndDate;
        }

        public void setDiplomaEndDate(TextView diplomaEndDate) {
            this.diplomaEndDate = diplomaEndDate;
        }

        public Button getDiplomaButton() {
            return diplomaButton;
        }

        public void setDiplomaButton(Button diplomaButton) {
            this.diplomaButton = diplomaButton;
        }
    }
}
