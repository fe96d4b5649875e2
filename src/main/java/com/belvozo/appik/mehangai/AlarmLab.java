/*
 * Schedules or cancels a daily wake-up alarm that starts the notification service, depending on
 * the notification preference. Each call builds the same kind of PendingIntent. The cancel branch
 * therefore finds an alarm set by an earlier call, and the method can be called again whenever the
 * setting changes.
 */
package com.belvozo.appik.mehangai;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

import java.util.Calendar;

public class AlarmLab {

    private Context mContext;

    /**
     * Hour of day on the 24-hour clock for the first reminder, so 20 is 8 PM.
     */
    public static final int ADD_EXPENSE_NOTIFICATION_TIME=20;

    public AlarmLab(Context Context)
    {
        mContext=Context;
    }

    public void setNotificationAlarm()
    {
        Intent intent=ServicePostNotification.createNewIntent(mContext,0);

        // Request code 0 and no flags mean an equal Intent gives back the existing PendingIntent.
        // That is what lets cancel match the alarm that setInexactRepeating registered.
        PendingIntent pendingIntent=PendingIntent.getService(mContext,0,intent,0);


            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            if (UserSettingPreference.getShowNotificationPreference(mContext)) {

                // Sets today's date at 20:00:00, or tomorrow's once that time has passed.
                // Milliseconds keep their current value.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, ADD_EXPENSE_NOTIFICATION_TIME);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                // The inexact alarm may be batched by the system, so it can fire somewhat after
                // 20:00. RTC_WAKEUP wakes the device, and INTERVAL_DAY repeats every day from the
                // first trigger.
                alarmManager.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY,
                        pendingIntent);
            }
            else
            {
                alarmManager.cancel(pendingIntent);
            }


    }

}
