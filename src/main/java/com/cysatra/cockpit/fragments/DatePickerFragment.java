/*
 * Shows a date dialog for a tournament handed in through the fragment's arguments, and passes the
 * chosen day to a listener as a Date. The dialog opens on the tournament's start day and will not
 * go before it. Callers supply both the tournament and the listener through newInstance.
 */
package com.cysatra.cockpit.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.cysatra.cockpit.models.Tournament;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a day of the tournament: it opens on the start and allows no earlier day.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSelectedListener {
        void onDateSet(Date date);
    }

    OnDateSelectedListener mListener;

    public static DatePickerFragment newInstance(Tournament tournament, OnDateSelectedListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("tournament", tournament);
        fragment.setArguments(arguments);
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Tournament tournament = getArguments().getParcelable("tournament");
        Calendar start = Calendar.getInstance();
        start.setTime(tournament.getStartDate());
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // The limit is the start date's exact instant, so with a midnight start that whole day
        // stays selectable.
        dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The time of day comes from now. Months count from 0, so (2026, 5, 4) is June 4.
        calendar.set(year, month, day);
        mListener.onDateSet(calendar.getTime());
    }
}
