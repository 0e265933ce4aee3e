/*
 * Shows a time dialog set to the current hour and minute, in the device's 12- or 24-hour style. It
 * passes the chosen time to mListener, which the caller must assign before the user confirms.
 */
package com.cysatra.cockpit.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a time of day, starting at the current one.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSelectedListener {
        void onTimeSet(Date date);
    }

    public OnTimeSelectedListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute change, and the date and seconds stay those of now, so picking 14
        // and 5 gives today at 14:05.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        mListener.onTimeSet(calendar.getTime());
    }
}
