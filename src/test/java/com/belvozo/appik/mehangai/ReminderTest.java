/*
 * Covers the daily reminder from start to end: the settings switch stores the choice and sets or
 * cancels a repeating alarm aimed at the posting service. The service posts a notification only
 * when no screen is started, and a boot broadcast re-arms the alarm only while the choice is on.
 * runReminderService gives the manifest receiver its declared priority, runs the service's work
 * synchronously and then idles the main looper, so notifications can be counted straight after.
 */
package com.belvozo.appik.mehangai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** The settings switch, the daily reminder and its re-arming after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every alarm set or cancelled through the system AlarmManager, so the
     * tests can inspect them.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void settingsSwitchStoresTheChoiceAndSetsOrCancelsTheAlarm() {
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        Switch reminder = (Switch) activity.findViewById(R.id.Switch_add_expense_alarm_f_settings);
        // Nothing is stored before this test, so the switch starting checked shows the reminder is
        // on by default.
        assertTrue(reminder.isChecked());

        reminder.setChecked(false);
        assertFalse(UserSettingPreference.getShowNotificationPreference(app));
        // Turning the switch off leaves no alarm scheduled.
        assertEquals(0, alarms.getScheduledAlarms().size());

        reminder.setChecked(true);
        assertTrue(UserSettingPreference.getShowNotificationPreference(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        // The alarm's trigger time, read back in the default zone, falls on the hour held in
        // ADD_EXPENSE_NOTIFICATION_TIME.
        assertEquals(AlarmLab.ADD_EXPENSE_NOTIFICATION_TIME, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(ServicePostNotification.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderIsPostedWhenNoScreenIsStartedAndOpensQuickAdd() {
        runReminderService();
        Notification[] posted = shadowOf(notifications).getAllNotifications().toArray(new Notification[0]);
        assertEquals(1, posted.length);
        assertEquals(app.getString(R.string.notification_add_expense_title),
                shadowOf(posted[0]).getContentTitle().toString());
        // Tapping the notification starts the quick-add screen.
        Intent tap = shadowOf(posted[0].contentIntent).getSavedIntent();
        assertEquals(ActivityQuickAddExpense.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void noReminderWhileAVisibleFragmentScreenIsStarted() {
        ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class).setup();
        runReminderService();
        // While the settings screen is resumed no notification is posted; once it is paused and
        // stopped, the same run posts one.
        assertEquals(0, shadowOf(notifications).size());

        settings.pause().stop();
        runReminderService();
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void bootReArmsTheAlarmOnlyWhenTheReminderIsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // The preference is on by default, so the first boot sets one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Clears the shadow's record so the next count sees only alarms set by the second boot.
        alarms.getScheduledAlarms().clear();
        UserSettingPreference.setShowNotificationPreference(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private void runReminderService() {
        // Robolectric reads no android:priority from the manifest, so the test gives the manifest
        // receiver the -999 it declares; the platform delivers it after registered receivers.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ReceiverPostNotification) {
                wrapper.getIntentFilter().setPriority(-999);
            }
        }
        // buildService only creates the service, so onHandleIntent is called directly and the work
        // runs on the test thread. Idling the looper afterwards delivers whatever it queued.
        Intent intent = ServicePostNotification.createNewIntent(app, 0);
        ServicePostNotification service = Robolectric.buildService(ServicePostNotification.class, intent).create().get();
        service.onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
    }
}
