package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Single-date picker. A result is sent only when OK is pressed; closing it any other way sends
 * nothing to the target fragment.
 */
public class DialogDatePicker extends DialogFragment {

    DatePicker mDatePicker;
    private static final String DATE_DIALOG_RESULT_INTENT_EXTRA = "date_intent_extra";
    private static final String DATE_FRAGMENT_EXTRA = "date_to_show_on_date_picker";
    /**
     * The date must not be null, because onCreateDialog hands it to Calendar.setTime.
     */
    public static Fragment createNewInstance(Date date){
        //create an bundle to pass the date argument to DialogDatePicker
        Bundle dateArgs = new Bundle();
        dateArgs.putSerializable(DATE_FRAGMENT_EXTRA,date);

        //create a dialog date-picker fragment and pass the date as arguments to the fragment.
        Fragment fragment = new DialogDatePicker();
        fragment.setArguments(dateArgs);

        return fragment;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        //get the dialog view inflater
        LayoutInflater dialogViewInflater = LayoutInflater.from(getActivity());
        View dialogView = dialogViewInflater.inflate(R.layout.dialog_date_picker,null);

        //get the date picker
        mDatePicker = (DatePicker) dialogView.findViewById(R.id.DP_d_picker);

        //get the date extra from the bundle
        Calendar currentDate = Calendar.getInstance();
        Date date = (Date) getArguments().getSerializable(DATE_FRAGMENT_EXTRA);
        currentDate.setTime(date);
        // Months are zero-based in both Calendar and DatePicker, so the value passes through
        // unchanged.
        mDatePicker.init(currentDate.get(Calendar.YEAR),currentDate.get(Calendar.MONTH),currentDate.get(Calendar.DAY_OF_MONTH),null);
        //set the max day of the date picker to current date
        mDatePicker.setMaxDate(System.currentTimeMillis());

        //build the dialog and return it
        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int day = mDatePicker.getDayOfMonth();
                        int month = mDatePicker.getMonth();
                        int year = mDatePicker.getYear();
                        // Starting from Calendar.getInstance() keeps the current time of day, and
                        // only day, month and year come from the picker. Calendar recomputes the
                        // fields together when getTime is called, so the order of the three set
                        // calls does not matter.
                        Calendar selectedDate = Calendar.getInstance();
                        selectedDate.set(Calendar.DAY_OF_MONTH,day);
                        selectedDate.set(Calendar.MONTH,month);
                        selectedDate.set(Calendar.YEAR,year);

                        sendResultToTargetFragment(selectedDate.getTime());
                    }
                }).create();

    }

    /**
     * Sends the date as parameter to the parent fragment.
     * @param selectedDate The date that send to parent fragment.
     */
    private void sendResultToTargetFragment(Date selectedDate){
        // The caller must have set a target fragment, or getTargetFragment() below returns null.
        Intent intent = new Intent();
        intent.putExtra(DATE_DIALOG_RESULT_INTENT_EXTRA,selectedDate);
        //send the result to the target fragment.
        getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,intent);
    }

    /**
     * Returns null if the intent carries no date under this key.
     */
    public static Date getDateFromIntent(Intent intent){
        return (Date) intent.getSerializableExtra(DATE_DIALOG_RESULT_INTENT_EXTRA);
    }
}
