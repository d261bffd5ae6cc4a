package com.vellevo.ggmobile.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that writes the chosen date, as yyyy-MM-dd, into a text view. The text the view
 * already holds, if it is such a date, is where the picker starts; otherwise it starts today.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * View the date goes into. It is not kept across a recreation, so it may be null then.
     */
    private TextView dateDisplayView;

    public void setDateDisplayView(TextView view) {
        dateDisplayView = view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        if (dateDisplayView != null) {
            try {
                calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US)
                        .parse(dateDisplayView.getText().toString()));
            } catch (ParseException e) {
                // Not a date yet: start today.
            }
        }
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (dateDisplayView != null) {
            // Month is 0-based in the picker.
            dateDisplayView.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
        }
    }
}
