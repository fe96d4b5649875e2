/*
 * Static helpers store user settings in the app's default SharedPreferences: a notification
 * toggle, a rate-app toggle and an app-open counter. All three setters write through apply(), so
 * the new value is readable at once in this process while the disk write finishes in the
 * background. setDefaultLocale changes the time zone and locale defaults for the whole JVM
 * process.
 */
package com.belvozo.appik.mehangai.SharedPerferences;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;
import java.util.TimeZone;

public class UserSettingPreference {
    private static final String APP_OPEN_COUNT_PREFERENCE_KEY = "show_rate_app_count";
    private static final String SHOW_NOTIFICATION_PREFERENCE_KEY = "show_notification";
    private static final String SHOW_RATE_APP_PREFERENCE_KEY = "show_rate_app";
    public static final boolean DEFAULT_SHOW_RATE_APP_PREFERENCE = true;
    public static final boolean DEFAULT_NOTIFICATION_PREFERENCE = true;

    /**
     * True only once setShowNotificationPreference has stored a value, because the getter's
     * default of true is not written to the store.
     */
    public static boolean isPreferenceInitialized(Context context){
        return  PreferenceManager.getDefaultSharedPreferences(context).contains(SHOW_NOTIFICATION_PREFERENCE_KEY);
    }

    /**
     * Checks the same key as isPreferenceInitialized, so the two methods always return the same
     * answer.
     */
    public static boolean isAppInitialized(Context context){
        return  PreferenceManager.getDefaultSharedPreferences(context).contains(SHOW_NOTIFICATION_PREFERENCE_KEY);
    }

    public static void setShowNotificationPreference(Context context,boolean value){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(SHOW_NOTIFICATION_PREFERENCE_KEY, value)
                .apply();

    }

    public static boolean getShowNotificationPreference(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(SHOW_NOTIFICATION_PREFERENCE_KEY, DEFAULT_NOTIFICATION_PREFERENCE);
    }

    public static boolean getShowRateAppPreference(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RATE_APP_PREFERENCE_KEY,DEFAULT_SHOW_RATE_APP_PREFERENCE);
    }

    public static void setShowRateAppPreference(Context context,boolean value){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(SHOW_RATE_APP_PREFERENCE_KEY, value)
                .apply();
    }

    public static int getAppOpenCount(Context context){
        // Returns 0 until increaseAppOpenCount has run at least once.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(APP_OPEN_COUNT_PREFERENCE_KEY,0);
    }

    /**
     * Reads the count and then writes it plus one, as two separate steps. For example, a stored 4
     * becomes 5.
     */
    public static void increaseAppOpenCount(Context context){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(APP_OPEN_COUNT_PREFERENCE_KEY,getAppOpenCount(context)+1)
                .apply();
    }

    public static void setDefaultLocale(){
        TimeZone tz = TimeZone.getTimeZone("IST");
        Locale defaultLocale = new Locale("en","IN");
        // These defaults apply process-wide, so every later Calendar, date format and
        // String.format call without its own locale or zone uses them.
        TimeZone.setDefault(tz);
        Locale.setDefault(defaultLocale);
    }
}
