/*
 * Base fragment for screens that suppress the add-expense notification while they are on screen.
 * Between onStart and onStop it registers a receiver for the ordered CUSTOM_ACTION_ADD_EXPENSE
 * broadcast, and that receiver sets the result to RESULT_CANCELED, which ReceiverPostNotification
 * checks before posting. onCreate also applies the default locale through UserSettingPreference.
 */
package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

public class VisibleFragment extends Fragment {

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A result code only exists for an ordered broadcast, which is why
            // ServicePostNotification uses sendOrderedBroadcast.
            setResultCode(Activity.RESULT_CANCELED);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(
                mBroadcastReceiver,
                new IntentFilter(ServicePostNotification.CUSTOM_ACTION_ADD_EXPENSE),
                ServicePostNotification.CUSTOM_BROADCAST_RECEIVER_PERMISSION,
                null    //here handler can be passed
        );
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * retrieve the locale
         */
        UserSettingPreference.setDefaultLocale();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This must pair with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }


}
