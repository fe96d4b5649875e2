/*
 * Prompts the user to rate the app and acts on the answer. Rating opens the store listing,
 * declining opens the feedback screen, and both turn the prompt off through UserSettingPreference.
 * The neutral button only raises the stored app open count and closes, leaving the preference
 * unchanged.
 */
package com.belvozo.appik.mehangai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

public class DialogShowRateApp extends DialogFragment {

    public static DialogShowRateApp createNewInstance(){
        return new DialogShowRateApp();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.rate_the_app))
                .setIcon(getActivity().getResources().getDrawable(R.mipmap.ic_launcher_round))
                .setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //no need to remind again.
                        UserSettingPreference.setShowRateAppPreference(getActivity(),false);
                        //show the rate this app dialog box on play store
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        // The market scheme opens the store app directly on this package's
                        // listing.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // Opens the store in its own task and document instead of on top of this
                        // app's task. NO_HISTORY keeps it out of the history stack once the user
                        // leaves it.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                        }
                    }
                })
                .setNegativeButton(R.string.no_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //open feedback activity here
                        //no need to show the rate app dialog again
                        UserSettingPreference.setShowRateAppPreference(getActivity(),false);
                        Intent intent = ActivityFeedback.createNewIntent(getActivity());
                        startActivity(intent);
                    }
                })
                .setNeutralButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the other two buttons, this one leaves the show-rate preference
                        // on and only increments the stored open count.
                        UserSettingPreference.increaseAppOpenCount(getActivity());
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
