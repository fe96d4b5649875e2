/*
 * Shows a dialog where the user names a new earnings category, checks the name on every keystroke,
 * saves it through EarningsCategoryLab and reports back to the fragment that launched it. onCreate
 * builds the lab and one EarningsCategory before onCreateDialog wires the views, so every listener
 * acts on that same category object. The text watcher writes each edit into the category and hides
 * OK while the name is rejected. OK and Cancel both end in dismissDialog, which passes the outcome
 * to the target fragment's onActivityResult before closing.
 */
package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DialogAddEarningsCategory extends DialogFragment {

    /**
     * Key under which dismissDialog puts the new category's ID into the result intent.
     */
    private static final String SUPER_CATEGORY_DIALOG_RESULT_INTENT_EXTRA = "super_category_id_intent_extra";
    EditText mETCategoryName;
    Button mBOk;
    Button mBCancel;
    EarningsCategoryLab mCategoryLab;
    AlertDialog mAlertDialog;
    EarningsCategory mNewCategory;



    public static Fragment createNewInstance(){
        return  new DialogAddEarningsCategory();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryLab = new EarningsCategoryLab(getActivity());
        mNewCategory = new EarningsCategory();
        // Keeps this instance across configuration changes, so the lab and the half-edited
        // category survive a rotation instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {

        //get the dialog view inflater
        LayoutInflater dialogViewInflater = LayoutInflater.from(getActivity());
        View dialogView = dialogViewInflater.inflate(R.layout.dialog_add_earnings_category,null);

        //get the dialog elements
        mETCategoryName = (EditText) dialogView.findViewById(R.id.ET_category_name_d_add_earnings_category);
        mBCancel = (Button) dialogView.findViewById(R.id.B_cancel_d_add_earnings_category);
        mBOk = (Button) dialogView.findViewById(R.id.B_ok_d_add_earnings_category);

        //set the button on-click listener to ok
        mBOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Saves whatever name the category holds at this moment: the last name setName
                    // accepted, or the default name if nothing was typed. A rejected edit hides
                    // this button, so a rejected name cannot reach this call.
                    mCategoryLab.addNewCategory(mNewCategory);
                    Toast.makeText(getActivity(),getString(R.string.save_successful),Toast.LENGTH_SHORT).show();
                    dismissDialog(false);
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getActivity(),getString(R.string.save_unseccesful),Toast.LENGTH_SHORT).show();
                    // A failed save is reported to the caller as a cancellation, so it receives no
                    // category ID.
                    dismissDialog(true);
                }
            }
        });

        //set the cancel button on-click listener
        mBCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),getString(R.string.cancel_button),Toast.LENGTH_SHORT).show();
                dismissDialog(true);
            }
        });

        //set the addTextChangedListener
        mETCategoryName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean correctInput = false;
                try{
                    // setName trims the text, collapses runs of whitespace and requires a letter
                    // followed by 1 to 19 letters, digits, spaces, underscores or hyphens. For
                    // example, "  Rent " becomes "Rent", while "9am" throws. When it throws, the
                    // category keeps its previous name.
                    mNewCategory.setName(s.toString());
                    correctInput = true;
                    mBOk.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    // Hiding OK while the text is invalid stops the previous, stale name from
                    // being saved.
                    mBOk.setVisibility(View.GONE);
                    mETCategoryName.setError(getResources().getString(R.string.error_allowed_strings_name));
                    correctInput = false;
                }finally {
                    if(correctInput){
                        mETCategoryName.setTextColor(getResources().getColor(R.color.textColorDAddCategory));
                    }else{
                        mETCategoryName.setTextColor(getResources().getColor(R.color.incorrectTextColorDAddCategory));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //create the alert dialog builder
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();

        //set the dialog title
        mAlertDialog.setTitle(getString(R.string.add_earnings_category));
        return mAlertDialog;
    }

    /**
     * Use this function to dismiss the dialog always. isTaskCancelled is used to decide whether
     * its going to be sent back the new added category or just return with no result.
     * @param isTaskCancelled
     */
    private void dismissDialog(boolean isTaskCancelled){
        // Both paths need a target fragment set by the caller with setTargetFragment. The result
        // goes straight to that fragment's onActivityResult, not through the activity.
        if(!isTaskCancelled){
            //Earnings category is entered successfully then return the new category here.
            Intent resultIntent = new Intent();
            resultIntent.putExtra(SUPER_CATEGORY_DIALOG_RESULT_INTENT_EXTRA,mNewCategory.getID());
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,resultIntent);
        }else{
            //Earnings category is canceled by the user then return with no result here.
            getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_CANCELED,null);
        }
        // The dialog closes only after the target has been told the outcome.
        mAlertDialog.dismiss();
    }

}
