package com.belvozo.appik.mehangai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new AlarmLab is built on every broadcast; nothing is kept between calls.
 */
public class ReceiverBootUp extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /** alarms are lost on reboot, so schedule the notification alarm again */
        AlarmLab alarmLab = new AlarmLab(context);
        alarmLab.setNotificationAlarm();


    }

}
