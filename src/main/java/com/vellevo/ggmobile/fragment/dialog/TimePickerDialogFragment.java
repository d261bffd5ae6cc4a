package com.vellevo.ggmobile.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 24-hour time picker that writes the chosen time, as HH:mm, into a text view. The text the view
 * already holds, if it starts with such a time, is where the picker starts; otherwise it starts
 * now.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * View the time goes into. It is not kept across a recreation, so it may be null then.
     */
    private TextView timeDisplayView;

    public void setTimeDisplayView(TextView view) {
        timeDisplayView = view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (timeDisplayView != null) {
            String[] parts = timeDisplayView.getText().toString().split(":");
            try {
                if (parts.length >= 2) {
                    hour = Integer.parseInt(parts[0].trim());
                    minute = Integer.parseInt(parts[1].trim());
                }
            } catch (NumberFormatException e) {
                // Not a time yet: start now.
            }
        }
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (timeDisplayView != null) {
            timeDisplayView.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
        }
    }
}
