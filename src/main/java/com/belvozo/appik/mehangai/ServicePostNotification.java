/*
 * Handles each queued intent on a worker thread and turns a notification code into an ordered
 * broadcast that a visible fragment can veto. Callers start it with the intent from
 * createNewIntent. Only code 0 leads to a broadcast, and 0 is also the default when the extra is
 * absent. The broadcast starts with RESULT_OK and goes only to receivers holding the custom
 * permission. If a VisibleFragment receiver runs and sets RESULT_CANCELED,
 * ReceiverPostNotification sees a result other than OK and posts nothing.
 */
package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

public class ServicePostNotification extends IntentService {

    private static final String LOG_TAG = "ServiceNotification";

    private static final String NOTIFICATION_CODE_INTENT_KEY = "com.belvozo.appik.mehangai.notification_code_intent_key";

    public static final String CUSTOM_BROADCAST_RECEIVER_PERMISSION = "com.belvozo.appik.mehangai.custom_broadcast_receiver_permission";
    public static final String CUSTOM_ACTION_ADD_EXPENSE = "com.belvozo.appik.mehangai.custom_action_add_expense";


    public ServicePostNotification() {
        super(LOG_TAG);

    }

    public static Intent createNewIntent(Context aContext, int aNotificationCode) {
        Intent aIntent = new Intent(aContext, ServicePostNotification.class);
        aIntent.putExtra(NOTIFICATION_CODE_INTENT_KEY, aNotificationCode);
        return aIntent;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        int notificationCode = intent.getIntExtra(NOTIFICATION_CODE_INTENT_KEY, 0);

        if (notificationCode == 0) {
            Intent aBroadcastIntent = new Intent(CUSTOM_ACTION_ADD_EXPENSE);
            aBroadcastIntent.putExtra("add_expense_notification_key", notificationCode);
            sendOrderedBroadcast(
                    aBroadcastIntent,
                    CUSTOM_BROADCAST_RECEIVER_PERMISSION,
                    null,
                    null,
                    Activity.RESULT_OK,
                    null,
                    null);

        }

    }


}
