/*
 * Shows a switch bound to the stored show-notification preference. Each toggle saves the new value
 * and then calls setNotificationAlarm on a new AlarmLab.
 */
package com.belvozo.appik.mehangai;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

public class FragmentSettings extends VisibleFragment {

    Switch mSAddExpenseNotification;

    public static Fragment createNewInstance(){
        return new FragmentSettings();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mSAddExpenseNotification = (Switch) view.findViewById(R.id.Switch_add_expense_alarm_f_settings);

        // The checked state is set before the listener is attached, so restoring the saved value
        // neither writes the preference nor touches the alarm.
        mSAddExpenseNotification.setChecked(UserSettingPreference.getShowNotificationPreference(getActivity()));
        
        mSAddExpenseNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Runs for both on and off. The preference is written first, and only then is
                // setNotificationAlarm called.
                UserSettingPreference.setShowNotificationPreference(getActivity(),b);
                AlarmLab alarmLab = new AlarmLab(getActivity());
                alarmLab.setNotificationAlarm();
            }
        });

        return view;


    }
}
