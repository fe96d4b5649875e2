/*
 * Collects user feedback through a main spinner, an optional sub spinner and a description box,
 * and sends it through an ACTION_SEND chooser. Each listener writes its widget's value into the
 * shared mAppFeedback holder as the user changes it. The send button reads that holder back to
 * build the subject, recipient, title and body. Choosing position 1 in the main spinner shows and
 * fills the sub spinner; any other choice hides it and clears the sub heading. mAppFeedback is
 * built in onCreate, which the fragment lifecycle runs before onCreateView wires the listeners
 * that use it.
 */
package com.belvozo.appik.mehangai;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class FragmentFeedback extends VisibleFragment{

    /*
    * The user picks a feedback type from the main spinner.
    * For the second type a sub spinner is shown to describe the issue.
    * The user can type a description, and the send button
    * shares the feedback by email.
    * */

    Spinner mSMainFeedback;
    Spinner mSSubFeedback;
    String[] mMainFeedbackTypeList;

    EditText mETDescription;

    Button mBSend;

    MyAppFeedback mAppFeedback;

    public FragmentFeedback() {
        // Required empty public constructor
    }

    public static Fragment createNewInstance(){
        return new FragmentFeedback();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The array is read once here and then reused as the main spinner's data in onCreateView.
        mMainFeedbackTypeList = getActivity().getResources().getStringArray(R.array.main_feedback_type_list);

        // All three fields start as null, and the send handler's branches depend on which of them
        // are still null.
        mAppFeedback = new MyAppFeedback(null, null, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mMainView = inflater.inflate(R.layout.fragment_feedback, container, false);

        mSMainFeedback = (Spinner) mMainView.findViewById(R.id.S_feedback_type);
        mSSubFeedback = (Spinner) mMainView.findViewById(R.id.S_feedback_sub_type);

        mETDescription = (EditText) mMainView.findViewById(R.id.ET_description_f_feedback);

        mBSend = (Button) mMainView.findViewById(R.id.B_send_f_feedback);

        mSMainFeedback.requestFocus();

        // Populate the Current Spinner Details
        ArrayAdapter<String> mFeedbackTypeDataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,mMainFeedbackTypeList);

        mFeedbackTypeDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSMainFeedback.setAdapter(mFeedbackTypeDataAdapter);

        // Handle the events for spinner and the spinner content
        mSMainFeedback.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mAppFeedback.setHeading((String) adapterView.getItemAtPosition(i));
                // Enabling the button here ties sending to a heading having been set from the
                // selected item.
                mBSend.setEnabled(true);

                // if issue is related to App then show the Sub Feedback Spinner
                if(i==1){
                    // show the Spinner
                    updateSubSpinner(true);
                }else{
                    updateSubSpinner(false);
                    // Clearing the sub heading stops an earlier sub choice from leaking into the
                    // title and body after the user switches to a type without a sub spinner.
                    mAppFeedback.setSubHeading(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mSSubFeedback.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mAppFeedback.setSubHeading((String) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mETDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is stored on every change, so a box the user has emptied holds an empty
                // string, not null, and the send handler still treats it as a description.
                mAppFeedback.setDescription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                * Send the feedback by email
                * */

                Intent mSendFeedback = new Intent(Intent.ACTION_SEND);
                mSendFeedback.setType("text/plain");

                mSendFeedback.putExtra(Intent.EXTRA_SUBJECT,
                        mAppFeedback.getHeading());

                // EXTRA_EMAIL takes an array of addresses, so the single address from resources is
                // wrapped in a one-element array.
                mSendFeedback.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        getString(R.string.feedback_email_id)
                });

                mSendFeedback.putExtra(Intent.EXTRA_TITLE,
                        mAppFeedback.getSubHeading());

                // For example, sub heading "X" with description "Y" gives the body "X\nY". A null
                // description gives only the sub heading, which may itself be null. A null sub
                // heading with a description gives only the description.
                if((mAppFeedback.getSubHeading()!=null) && (mAppFeedback.getDescription()!=null)){

                    mSendFeedback.putExtra(Intent.EXTRA_TEXT, mAppFeedback.getSubHeading()+"\n"+mAppFeedback.getDescription());

                }else if(mAppFeedback.getDescription()==null){
                    mSendFeedback.putExtra(Intent.EXTRA_TEXT, mAppFeedback.getSubHeading());
                }else{
                    mSendFeedback.putExtra(Intent.EXTRA_TEXT, mAppFeedback.getDescription());
                }


                String mReturnActivitySelected = getString(R.string.select_app_to_send_feedback);

                // The chooser lets the user pick the app that sends the feedback, with the prompt
                // taken from a string resource.
                Intent mFeedbackChooserIntent = Intent.createChooser(mSendFeedback,mReturnActivitySelected);
                startActivity(mFeedbackChooserIntent);

            }
        });

        return mMainView;
    }

    /**
     * Passing true shows the sub spinner and gives it a new adapter over the sub type array each
     * time. Passing false only hides the view and leaves its current adapter in place.
     */
    private void updateSubSpinner(boolean value){
        if(value){
            // show
            mSSubFeedback.setVisibility(View.VISIBLE);

            String[] mFeedbackSubTypeList = getActivity().getResources()
                    .getStringArray(R.array.error_sub_description_feedback_list);

            ArrayAdapter<String> mSubFeedbackTypeDataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1,mFeedbackSubTypeList);

            mSubFeedbackTypeDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSSubFeedback.setAdapter(mSubFeedbackTypeDataAdapter);


        }else{
            // hide
            mSSubFeedback.setVisibility(View.GONE);
        }
    }

    /**
     * A non-static inner class with plain getters and setters, so each instance keeps a reference
     * to the enclosing fragment.
     */
    public class MyAppFeedback{
        String mHeading;
        String mSubHeading;
        String mDescription;

        public MyAppFeedback(String heading, String subHeading, String description) {
            mHeading = heading;
            mSubHeading = subHeading;
            mDescription = description;
        }

        public String getHeading() {
            return mHeading;
        }

        public void setHeading(String heading) {
            mHeading = heading;
        }

        public String getSubHeading() {
            return mSubHeading;
        }

        public void setSubHeading(String subHeading) {
            mSubHeading = subHeading;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            mDescription = description;
        }
    }
}
