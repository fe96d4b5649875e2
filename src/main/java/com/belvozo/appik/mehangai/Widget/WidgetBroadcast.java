/*
 * Redraws the app widget with the monthly report, both on update requests and on every broadcast
 * the provider receives.
 */
package com.belvozo.appik.mehangai.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.belvozo.appik.mehangai.ExpenseReportLab;

import java.util.Calendar;

public class WidgetBroadcast extends AppWidgetProvider {
    private static final String ACTION_SIMPLEAPPWIDGET = "ACTION_BROADCASTWIDGETSAMPLE";
    private Calendar mCalendar;

    private ExpenseReportLab mExpenseReportLab;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The appWidgetIds array is not passed on, and a new ExpenseReportLab is built on each
        // call.
        new ExpenseReportLab(context).updateAppWidget(context, ExpenseReportLab.MONTHLY);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For an update broadcast, super.onReceive dispatches to onUpdate, so updateAppWidget runs
        // once there and again on the next line.
        super.onReceive(context, intent);
        new ExpenseReportLab(context).updateAppWidget(context, ExpenseReportLab.MONTHLY);
    }

}
