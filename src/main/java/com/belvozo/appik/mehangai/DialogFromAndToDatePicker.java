/*
 * Asks for a date range in two steps inside one dialog and returns it to the target fragment as a
 * start Date and an end Date. The OK button works as a two-state switch keyed on which picker is
 * visible. The first press swaps to the end-date picker and sets its lower bound to the chosen
 * start day. The second press dismisses the dialog and calls sendResultToTargetFragment. Cancel
 * only dismisses, so the target receives nothing. The extra keys are private, so callers read the
 * result with getFROMDateFromIntent and getTODateFromIntent.
 */
package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DialogFromAndToDatePicker extends DialogFragment {

    private static final String FROM_DATE_RESULT_INTENT_EXTRA = "from_date_intent_extra";
    private static final String TO_DATE_RESULT_INTENT_EXTRA = "to_date_intent_extra";
    DatePicker mDPFromDate;
    DatePicker mDPToDate;
    Button mBOk;
    Button mBCancel;
    AlertDialog mDateDialog;

    public static Fragment createNewInstance(){
        return new DialogFromAndToDatePicker();
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        //get the view-inflater and inflate the dialog view.
        LayoutInflater viewInflater = LayoutInflater.from(getActivity());
        View dialogView = viewInflater.inflate(R.layout.dialog_from_and_to_date_picker,null);
        //get the from-and-to date pickers
        mDPFromDate = (DatePicker) dialogView.findViewById(R.id.DP_from_date_d_picker);
        mDPToDate = (DatePicker) dialogView.findViewById(R.id.DP_to_date_d_picker);

        //get the current Date
        Calendar currentDate = Calendar.getInstance();
        //set the date-pickers to current-date
        mDPFromDate.init(currentDate.get(Calendar.YEAR),currentDate.get(Calendar.MONTH),currentDate.get(Calendar.DAY_OF_MONTH),null);
        //set the max date just before the current time
        mDPFromDate.setMaxDate(currentDate.getTimeInMillis()-86400L);
        // The end picker also opens on today. Its lower bound is set only after the start day is
        // confirmed.
        mDPToDate.init(currentDate.get(Calendar.YEAR),currentDate.get(Calendar.MONTH),currentDate.get(Calendar.DAY_OF_MONTH),null);

        //build the alert-dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.date_from));
        // Kept in a field so the OK listener can change the title and both button listeners can
        // dismiss it.
        mDateDialog = builder.create();

        //get ok button in dialog and set ok click listener on it
        mBOk = (Button) dialogView.findViewById(R.id.B_ok_d_from_to_date_picker);
        mBOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the layout showing the start picker first and hiding the end picker.
                // Visibility is the only record of which step the dialog is in.
                if(mDPFromDate.getVisibility() == View.VISIBLE){
                    //hide the from-date picker and show the to-date picker
                    mDPFromDate.setVisibility(View.GONE);
                    mDPToDate.setVisibility(View.VISIBLE);
                    //set the view of the button text to ok button
                    mBOk.setText(getString(R.string.ok_button));
                    //set the set title to date-to
                    mDateDialog.setTitle(getString(R.string.date_to));

                    //get the selected from-date
                    int dpDay = mDPFromDate.getDayOfMonth();
                    int dpMonth = mDPFromDate.getMonth();
                    int dpYear = mDPFromDate.getYear();
                    // A fresh Calendar keeps the current time of day, so only the year, month and
                    // day come from the picker.
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.set(Calendar.DAY_OF_MONTH,dpDay);
                    selectedDate.set(Calendar.MONTH, dpMonth);
                    selectedDate.set(Calendar.YEAR, dpYear);
                    //set the min date of the To-date picker to the selected from-date
                    mDPToDate.setMinDate(selectedDate.getTimeInMillis());
                }else{
                    // Reached on the second press, when the end picker is visible. The picker
                    // views keep their values after dismiss, so sendResultToTargetFragment can
                    // still read both.
                    mDateDialog.dismiss();
                    sendResultToTargetFragment();
                }

            }
        });

        mBCancel = (Button) dialogView.findViewById(R.id.B_cancel_d_from_to_date_picker);
        mBCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateDialog.dismiss();
            }
        });

        //return the dialog from here.
        return mDateDialog;
    }

    private void sendResultToTargetFragment(){
        //get the from date in date
        int fromDay = mDPFromDate.getDayOfMonth();
        int fromMonth = mDPFromDate.getMonth();
        int fromYear = mDPFromDate.getYear();
        Calendar fromDate = Calendar.getInstance();
        // The start is pinned to 00:00:00.000 of the chosen day so the range includes that whole
        // day. For example, picking the 3rd gives midnight at the start of the 3rd.
        fromDate.set(Calendar.HOUR_OF_DAY,0);
        fromDate.set(Calendar.MINUTE,0);
        fromDate.set(Calendar.SECOND,0);
        fromDate.set(Calendar.MILLISECOND,0);
        fromDate.set(Calendar.DAY_OF_MONTH,fromDay);
        fromDate.set(Calendar.MONTH,fromMonth);
        fromDate.set(Calendar.YEAR,fromYear);

        Intent intent = new Intent();
        intent.putExtra(FROM_DATE_RESULT_INTENT_EXTRA,fromDate.getTime());

        //get the to date in date
        int toDay = mDPToDate.getDayOfMonth();
        int toMonth = mDPToDate.getMonth();
        int toYear = mDPToDate.getYear();
        Calendar toDate = Calendar.getInstance();
        // The end is pinned to 23:59:59.000. A range from the 3rd to the 5th therefore covers
        // three whole days, and picking the same day for both gives that single day.
        toDate.set(Calendar.HOUR_OF_DAY,23);
        toDate.set(Calendar.MINUTE,59);
        toDate.set(Calendar.SECOND,59);
        toDate.set(Calendar.MILLISECOND,0);
        toDate.set(Calendar.DAY_OF_MONTH,toDay);
        toDate.set(Calendar.MONTH,toMonth);
        toDate.set(Calendar.YEAR,toYear);

        intent.putExtra(TO_DATE_RESULT_INTENT_EXTRA,toDate.getTime());

        // Requires a target fragment set by the caller. The result goes directly to its
        // onActivityResult with RESULT_OK.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,intent);
    }


    /**
     * Returns the start Date put there by sendResultToTargetFragment, or null if the intent has no
     * such extra.
     */
    public static Date getFROMDateFromIntent(Intent intent){
        return (Date) intent.getSerializableExtra(FROM_DATE_RESULT_INTENT_EXTRA);
    }

    /**
     * Returns the end Date, which is 23:59:59 of the chosen end day, or null if the extra is
     * absent.
     */
    public static Date getTODateFromIntent(Intent intent){
        return (Date) intent.getSerializableExtra(TO_DATE_RESULT_INTENT_EXTRA);
    }


}
