/*
 * Posts the quick-add reminder. postNotification ignores every code except the reminder's, creates
 * the channel on Android O and later, and then posts a notification whose tap opens
 * ActivityQuickAddExpense. The same code serves as the notification id and the PendingIntent
 * request code, so posting again replaces the earlier notification.
 */
package com.belvozo.appik.mehangai.Notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.belvozo.appik.mehangai.ActivityQuickAddExpense;
import com.belvozo.appik.mehangai.R;

/**
 * Posts the app's notifications. Code 0 is the daily reminder to add the day's expenses.
 */
public class NotificationLab {
    /**
     * Used by both createNotificationChannel and the builder. On O and later, a notification
     * posted to a channel that doesn't exist is not shown, so the channel is created before
     * notify.
     */
    private static final String CHANNEL_ID = "com.belvozo.appik.mehangai.reminders";
    private static final int ADD_EXPENSE_NOTIFICATION_CODE = 0;

    private Context mContext;

    public NotificationLab(Context context) {
        mContext = context;
    }

    public void postNotification(int notificationCode) {
        if (notificationCode != ADD_EXPENSE_NOTIFICATION_CODE) {
            return;
        }
        // Creating a channel that already exists does not create a duplicate, so this runs on
        // every post without extra state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Tapping opens quick add, the screen that adds the day's expenses.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationCode,
                new Intent(mContext, ActivityQuickAddExpense.class), 0);
        // setAutoCancel removes the notification from the shade once it is tapped.
        NotificationManagerCompat.from(mContext).notify(notificationCode,
                new NotificationCompat.Builder(mContext, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(mContext.getString(R.string.notification_add_expense_title))
                        .setContentText(mContext.getString(R.string.notification_add_expense_text))
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build());
    }
}
