package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvozo.appik.mehangai.Notifications.NotificationLab;

public class ReceiverPostNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        /** get notification type */
        /** its a ordered broadcast receiver so,
         * a visible fragment may have cancelled the result
         * to prevent the notification
         */
        int aRequestCode = intent.getIntExtra("add_expense_notification_key", 0);
        // Only code 0 is handled. The extra also defaults to 0, so an intent without it is treated
        // as an add-expense notification.
        if (aRequestCode == 0) {
            // The sender starts the result at RESULT_OK; a started VisibleFragment turns it into
            // RESULT_CANCELED.
            if (getResultCode() == Activity.RESULT_OK) {
                /** use NotificationLab to post notification*/
                NotificationLab aNotificationLab = new NotificationLab(context);
                aNotificationLab.postNotification(aRequestCode);
            }
        }
    }
}
