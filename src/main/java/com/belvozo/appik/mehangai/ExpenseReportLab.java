package com.belvozo.appik.mehangai;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.belvozo.appik.mehangai.Widget.WidgetBroadcast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds expense totals for week, month and year ranges as Bundles keyed by ExpenseReportKeys. The
 * list methods return them newest first.
 */
public class ExpenseReportLab {
    /*
     * Reports can be of the following type:
     * 1. Weekly
     * 2. Monthly
     * 3. Yearly
     * */

    public static final int WEEKLY = 0;
    public static final int MONTHLY = 1;
    public static final int YEARLY = 2;

    private Context mContext;
    private ExpenseLab mExpenseLab;


    public ExpenseReportLab(Context context) {
        mContext = context;
        mExpenseLab = new ExpenseLab(mContext);
    }

    /**
     * Keys of the report Bundles. FROM_DATE and TO_DATE hold java.util.Date values stored with
     * putSerializable.
     */
    public static final class ExpenseReportKeys {
        public static final String TOTAL_EXPENDITURE = "total_expenditure";
        public static final String YEAR = "year";
        public static final String MONTH = "month";
        public static final String REPORT_NUMBER = "number";
        public static final String FROM_DATE = "from";
        public static final String TO_DATE = "to";
    }

    /**
     * Reports one week, from the locale's first day of the week at 00:00:00.000 to six days later
     * at 23:59:59.000 (Sunday to Saturday for en_IN), with the total taken from
     * ExpenseLab between those dates. Accepts weeks 0 to 53, while the list methods accept 1 to
     * 53.
     */
    public Bundle getWeekReport(int weekNumber, int year) throws Exception {
        /*
         * A year has 52 or 53 weeks
         * */
        if(weekNumber < 0 || weekNumber > 53){
            // week number is invalid
            throw new Exception("Invalid week number");
        }

        // Fields not set below keep the current date's values until the week and year are applied.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        /*
         * The week starts on the locale's first day, Sunday for en_IN
         * */
        calendar.set(Calendar.WEEK_OF_YEAR,weekNumber);
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.DAY_OF_WEEK,calendar.getFirstDayOfWeek());
        // Reading the time resolves the chosen week here. Adding six days then moves to the last
        // day of that same week.
        Date mFromDate = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH,6);
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND,0);
        Date mToDate = calendar.getTime();
        float totalExpenditure = mExpenseLab.getTotalExpenditure(mFromDate,mToDate);

        Bundle mBundle = new Bundle();
        mBundle.putFloat(ExpenseReportKeys.TOTAL_EXPENDITURE,totalExpenditure);
        // Year and week number are read back from the resolved calendar, not copied from the
        // arguments. A week that rolls over, such as week 0, is reported under the week and year
        // it resolved to.
        mBundle.putInt(ExpenseReportKeys.YEAR,calendar.get(Calendar.YEAR));
        mBundle.putInt(ExpenseReportKeys.REPORT_NUMBER,calendar.get(Calendar.WEEK_OF_YEAR));
        mBundle.putSerializable(ExpenseReportKeys.FROM_DATE,mFromDate);
        mBundle.putSerializable(ExpenseReportKeys.TO_DATE,mToDate);

        return mBundle;
    }

    /**
     * Reports one calendar month, from the 1st at 00:00:00 to the last day at 23:59:59.
     * monthNumber is 0-based as in Calendar.MONTH, so 0 is January.
     */
    public Bundle getMonthlyReport(int monthNumber, int year) throws Exception {
        /*
         * There are 12 months in a year
         * */
        if(monthNumber < 0 || monthNumber > 11){
            // month number is invalid
            throw new Exception("Invalid month of the year");
        }

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        calendar.set(Calendar.MONTH,monthNumber);
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.DATE,1);
        Date mFromDate = calendar.getTime();
        // Day 0 of the next month is the last day of this month
        calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)+1);
        // Worked example: monthNumber 1, year 2024 starts on 1 Feb. The month then becomes 2
        // (March, date still 1), and date 1 - 1 = 0 rolls back to 29 Feb. For monthNumber 11 the
        // month becomes 12, which rolls to January of year + 1, and date 0 lands on 31 December.
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)-1);

        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND,0);
        Date mToDate = calendar.getTime();
        float totalExpenditure = mExpenseLab.getTotalExpenditure(mFromDate,mToDate);

        // Read after the end date is resolved. It equals monthNumber because the end date is the
        // last day of that month.
        int mMonth = calendar.get(Calendar.MONTH);

        Bundle mBundle = new Bundle();
        mBundle.putFloat(ExpenseReportKeys.TOTAL_EXPENDITURE,totalExpenditure);
        mBundle.putInt(ExpenseReportKeys.YEAR,year);
        mBundle.putInt(ExpenseReportKeys.REPORT_NUMBER,mMonth);
        mBundle.putSerializable(ExpenseReportKeys.FROM_DATE,mFromDate);
        mBundle.putSerializable(ExpenseReportKeys.TO_DATE,mToDate);

        return mBundle;
    }

    /**
     * Covers 1 January 00:00:00 to 31 December 23:59:59 of year. Unlike the week and month
     * reports, this bundle carries no REPORT_NUMBER. Year 0 passes the check here, but the list
     * helpers reject it.
     */
    public Bundle getYearlyReport(int year) throws Exception {
        if(year < 0){
            // year is invalid
            throw new Exception("Invalid year");
        }

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,0);
        calendar.set(Calendar.DATE,1);
        Date mFromDate = calendar.getTime();
        calendar.set(Calendar.MONTH,11);
        calendar.set(Calendar.DATE,31);

        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND,0);
        Date mToDate = calendar.getTime();
        float totalExpenditure = mExpenseLab.getTotalExpenditure(mFromDate,mToDate);

        Bundle mBundle = new Bundle();
        mBundle.putFloat(ExpenseReportKeys.TOTAL_EXPENDITURE,totalExpenditure);
        mBundle.putInt(ExpenseReportKeys.YEAR,year);
        mBundle.putSerializable(ExpenseReportKeys.FROM_DATE,mFromDate);
        mBundle.putSerializable(ExpenseReportKeys.TO_DATE,mToDate);

        return mBundle;
    }

    public List<Bundle> getMultipleWeeksReport(int weekNumber, int year, int totalWeek) throws Exception {
        if(weekNumber < 1 || weekNumber > 53 || totalWeek<1){
            // week number is invalid
            throw new Exception("Invalid week number");
        }

        List<Bundle> mExpenseReportMultiple = new ArrayList<Bundle>();

        // Half the span goes on each side of the requested week, rounded down. For example,
        // totalWeek 5 gives 2 newer weeks, the requested week and 2 older weeks, at most 5
        // entries, newest first.
        int numberOfWeeks = totalWeek/2;

        // A totalWeek of 1 halves to 0, and then only the requested week is reported.
        List<Bundle> mRecentWeeksReport = numberOfWeeks > 0 ? getRecentWeeksReport(weekNumber,year,numberOfWeeks) : null;

        if(mRecentWeeksReport != null){
            mExpenseReportMultiple.addAll(mRecentWeeksReport);
        }

        mExpenseReportMultiple.add(getWeekReport(weekNumber,year));

        List<Bundle> mPreviousWeeksReport = numberOfWeeks > 0 ? getPreviousWeeksReport(weekNumber,year,numberOfWeeks) : null;

        if(mPreviousWeeksReport != null){
            mExpenseReportMultiple.addAll(mPreviousWeeksReport);
        }

        return mExpenseReportMultiple;
    }

    /**
     * Returns older weeks before the requested one, newest first, up to totalWeek of them. Returns
     * null when there are no records or when the requested week ends before the first record.
     */
    public List<Bundle> getPreviousWeeksReport(int weekNumber, int year, int totalWeek) throws Exception {

        if(weekNumber < 1 || weekNumber > 53 || totalWeek<1 || year <= 0){
            // week number is invalid
            throw new Exception("Invalid week number");
        }

        // There are no records so return null
        if(mExpenseLab.getFirstRecord() == null){
            return null;
        }

        if(mExpenseLab.getLatestRecord() == null){
            return null;
        }

        /*
        *Set the Limits as per the first Expense Record which is present in the Database
        * */
        Calendar minWeekSetter = Calendar.getInstance();
        minWeekSetter.setTime(mExpenseLab.getFirstRecord().getDateOfExpense());
        minWeekSetter.set(Calendar.HOUR_OF_DAY,0);
        minWeekSetter.set(Calendar.MINUTE,0);
        minWeekSetter.set(Calendar.SECOND,0);
        minWeekSetter.set(Calendar.MILLISECOND,0);

        Calendar maxWeekSetter = Calendar.getInstance();
        maxWeekSetter.setTime(mExpenseLab.getLatestRecord().getDateOfExpense());
        maxWeekSetter.set(Calendar.HOUR_OF_DAY, 23);
        maxWeekSetter.set(Calendar.MINUTE, 59);
        maxWeekSetter.set(Calendar.SECOND, 59);
        maxWeekSetter.set(Calendar.MILLISECOND, 0);

        // Last day of the requested week
        Calendar mCurrentWeek = Calendar.getInstance();
        mCurrentWeek.set(Calendar.YEAR,year);
        mCurrentWeek.set(Calendar.WEEK_OF_YEAR,weekNumber);
        // Time of day stays at the current clock time; only the Saturday of the requested week is
        // set. The before() test compares it with the first record's midnight.
        mCurrentWeek.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);

        // if current week is before the first record then no previous weeks
        if(mCurrentWeek.before(minWeekSetter)){
            return null;
        }

        // Set to previous week [the older week]
        mCurrentWeek.add(Calendar.WEEK_OF_YEAR, -1);

        List<Bundle> mExpenseWeeklyReportList = new ArrayList<Bundle>();

        int numberOfWeeks = totalWeek;


        // A week is taken while its Saturday is after the first record's midnight, so the week
        // holding the first record is still included.
        while (mCurrentWeek.after(minWeekSetter) && numberOfWeeks>0) {
            try {
                mExpenseWeeklyReportList.add(getWeekReport(mCurrentWeek.get(Calendar.WEEK_OF_YEAR),
                        mCurrentWeek.get(Calendar.YEAR)));
            }catch (Exception e){
                e.printStackTrace();
            }

            --numberOfWeeks;

            mCurrentWeek.add(Calendar.WEEK_OF_YEAR, -1);
        }

        return mExpenseWeeklyReportList;
    }

    /**
     * Returns newer weeks after the requested one, up to totalWeek of them, reversed so the newest
     * comes first. Returns null when there are no records.
     */
    public List<Bundle> getRecentWeeksReport(int weekNumber, int year, int totalWeek) throws Exception {

        if(weekNumber < 1 || weekNumber > 53 || totalWeek<1 || year <= 0){
            // week number is invalid
            throw new Exception("Invalid week number");
        }

        if(mExpenseLab.getLatestRecord() == null){
            return null;
        }

        if(mExpenseLab.getFirstRecord() == null){
            return null;
        }

        /*
        *Set the Limits as per the first Expense Record which is present in the Database
        * */
        Calendar minWeekSetter = Calendar.getInstance();
        minWeekSetter.setTime(mExpenseLab.getFirstRecord().getDateOfExpense());
        minWeekSetter.set(Calendar.HOUR_OF_DAY,0);
        minWeekSetter.set(Calendar.MINUTE,0);
        minWeekSetter.set(Calendar.SECOND,0);
        minWeekSetter.set(Calendar.MILLISECOND,0);

        Calendar maxWeekSetter = Calendar.getInstance();
        maxWeekSetter.setTime(mExpenseLab.getLatestRecord().getDateOfExpense());
        maxWeekSetter.set(Calendar.HOUR_OF_DAY, 23);
        maxWeekSetter.set(Calendar.MINUTE, 59);
        maxWeekSetter.set(Calendar.SECOND, 59);
        maxWeekSetter.set(Calendar.MILLISECOND, 0);

        // Start of the requested week
        Calendar mCurrentWeek = Calendar.getInstance();
        mCurrentWeek.set(Calendar.YEAR,year);
        mCurrentWeek.set(Calendar.WEEK_OF_YEAR,weekNumber);
        mCurrentWeek.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
        mCurrentWeek.set(Calendar.HOUR_OF_DAY, 0);
        mCurrentWeek.set(Calendar.MINUTE, 0);
        mCurrentWeek.set(Calendar.SECOND,0);
        mCurrentWeek.set(Calendar.MILLISECOND,0);

        // Set to the next week [the newer week]
        mCurrentWeek.add(Calendar.WEEK_OF_YEAR, 1);

        int numberOfWeeks = totalWeek;

        // Captured once, so "now" stays fixed for the whole loop.
        Calendar mCurrentCalendar = Calendar.getInstance();

        List<Bundle> mExpenseWeeklyReportList = new ArrayList<Bundle>();

        // Either bound keeps the loop going, so weeks up to the present are reported even when no
        // expense was recorded in them.
        while ((mCurrentWeek.before(maxWeekSetter) || mCurrentWeek.before(mCurrentCalendar))
                && numberOfWeeks>0){
            try {
                mExpenseWeeklyReportList.add(getWeekReport(mCurrentWeek.get(Calendar.WEEK_OF_YEAR),
                        mCurrentWeek.getWeekYear()));
            }catch (Exception e){
                e.printStackTrace();
            }
            --numberOfWeeks;

            mCurrentWeek.add(Calendar.WEEK_OF_YEAR, 1);
        }

        // Reverse the list so that the newest week comes first
        Collections.reverse(mExpenseWeeklyReportList);

        return mExpenseWeeklyReportList;

    }

    public List<Bundle> getMultipleMonthsReport(int monthNumber, int year, int totalMonth) throws Exception {
        if(monthNumber < 0 || monthNumber > 11 || totalMonth<1){
            // month number is invalid
            throw new Exception("Invalid month");
        }

        List<Bundle> mExpenseReportMultipleMonth = new ArrayList<Bundle>();

        // Same split as the weekly version: totalMonth 7 gives 3 newer months, the requested month
        // and 3 older months.
        int numberOfMonths = totalMonth/2;

        List<Bundle> mRecentMonthsReport = numberOfMonths > 0 ? getRecentMonthsReport(monthNumber,year,numberOfMonths) : null;

        if(mRecentMonthsReport != null){
            mExpenseReportMultipleMonth.addAll(mRecentMonthsReport);
        }

        mExpenseReportMultipleMonth.add(getMonthlyReport(monthNumber,year));

        List<Bundle> mPreviousMonthsReport = numberOfMonths > 0 ? getPreviousMonthsReport(monthNumber,year,numberOfMonths) : null;

        if(mPreviousMonthsReport != null){
            mExpenseReportMultipleMonth.addAll(mPreviousMonthsReport);
        }

        return mExpenseReportMultipleMonth;
    }

    /**
     * Returns older months before the requested one, newest first, up to totalMonth. Returns null
     * when there are no records or the requested month falls before the first record's month.
     */
    public List<Bundle> getPreviousMonthsReport(int monthNumber, int year, int totalMonth) throws Exception {

        if(monthNumber < 0 || monthNumber > 12 || totalMonth<1 || year <= 0){
            // month number is invalid
            throw new Exception("Invalid month number");
        }

        // There are no records so return null
        if(mExpenseLab.getFirstRecord() == null){
            return null;
        }

        if(mExpenseLab.getLatestRecord() == null){
            return null;
        }

        /*
        *Set the Limits as per the first Expense Record which is present in the Database
        * */
        Calendar minMonthSetter = Calendar.getInstance();
        minMonthSetter.setTime(mExpenseLab.getFirstRecord().getDateOfExpense());
        // Snapping the lower bound to the 1st lets the month holding the first record pass the
        // after() test in the loop. mCurrentMonth stands on the 1st at the current time.
        minMonthSetter.set(Calendar.DATE,1);
        minMonthSetter.set(Calendar.HOUR_OF_DAY, 0);
        minMonthSetter.set(Calendar.MINUTE, 0);
        minMonthSetter.set(Calendar.SECOND, 0);
        minMonthSetter.set(Calendar.MILLISECOND, 0);

        Calendar maxMonthSetter = Calendar.getInstance();
        maxMonthSetter.setTime(mExpenseLab.getLatestRecord().getDateOfExpense());
        maxMonthSetter.set(Calendar.HOUR_OF_DAY, 23);
        maxMonthSetter.set(Calendar.MINUTE, 59);
        maxMonthSetter.set(Calendar.SECOND, 59);
        maxMonthSetter.set(Calendar.MILLISECOND, 0);

        Calendar mCurrentMonth = Calendar.getInstance();
        mCurrentMonth.set(Calendar.YEAR, year);
        // The day goes to the 1st first, so a shorter month does not roll over. Time stays at
        // the current clock time. monthNumber 12 passes the check above, and the Calendar reads
        // it as January of year + 1.
        mCurrentMonth.set(Calendar.DAY_OF_MONTH, 1);
        mCurrentMonth.set(Calendar.MONTH, monthNumber);

        // if current month is before the first record then no previous month
        if(mCurrentMonth.before(minMonthSetter)){
            return null;
        }

        // Set to previous month [the older month]
        mCurrentMonth.add(Calendar.MONTH, -1);

        List<Bundle> mExpenseMonthlyReportList = new ArrayList<Bundle>();

        int numberOfMonths = totalMonth;

        while (mCurrentMonth.after(minMonthSetter) && numberOfMonths>0) {
            try {
                mExpenseMonthlyReportList.add(getMonthlyReport(mCurrentMonth.get(Calendar.MONTH),
                        mCurrentMonth.get(Calendar.YEAR)));
            }catch (Exception e){
                e.printStackTrace();
            }

            --numberOfMonths;

            mCurrentMonth.add(Calendar.MONTH, -1);
        }

        return mExpenseMonthlyReportList;

    }

    /**
     * Returns newer months after the requested one, up to totalMonth, newest first. The loop
     * continues while the month start is before the latest record's end of day or before now.
     */
    public List<Bundle> getRecentMonthsReport(int monthNumber, int year, int totalMonth) throws Exception {

        if(monthNumber < 0 || monthNumber > 12 || totalMonth<1 || year <= 0){
            // month number is invalid
            throw new Exception("Invalid month number");
        }

        if(mExpenseLab.getFirstRecord() == null){
            return null;
        }

        if(mExpenseLab.getLatestRecord() == null){
            return null;
        }

        /*
        *Set the Limits as per the first Expense Record which is present in the Database
        * */
        Calendar minMonthSetter = Calendar.getInstance();
        minMonthSetter.setTime(mExpenseLab.getFirstRecord().getDateOfExpense());
        minMonthSetter.set(Calendar.HOUR_OF_DAY, 0);
        minMonthSetter.set(Calendar.MINUTE, 0);
        minMonthSetter.set(Calendar.SECOND, 0);
        minMonthSetter.set(Calendar.MILLISECOND, 0);

        Calendar maxMonthSetter = Calendar.getInstance();
        maxMonthSetter.setTime(mExpenseLab.getLatestRecord().getDateOfExpense());
        maxMonthSetter.set(Calendar.HOUR_OF_DAY, 23);
        maxMonthSetter.set(Calendar.MINUTE, 59);
        maxMonthSetter.set(Calendar.SECOND, 59);
        maxMonthSetter.set(Calendar.MILLISECOND, 0);

        // Start of the requested month
        Calendar mCurrentMonth = Calendar.getInstance();
        mCurrentMonth.set(Calendar.YEAR, year);
        mCurrentMonth.set(Calendar.MONTH, monthNumber);
        mCurrentMonth.set(Calendar.DATE,1);
        mCurrentMonth.set(Calendar.HOUR_OF_DAY, 0);
        mCurrentMonth.set(Calendar.MINUTE, 0);
        mCurrentMonth.set(Calendar.SECOND,0);
        mCurrentMonth.set(Calendar.MILLISECOND,0);

        // Set to next month [the newer month]
        mCurrentMonth.add(Calendar.MONTH, 1);

        List<Bundle> mExpenseMonthlyReportList = new ArrayList<Bundle>();

        int numberOfMonths = totalMonth;

        Calendar mCurrentCalendar = Calendar.getInstance();

        while ((mCurrentMonth.before(maxMonthSetter) || mCurrentMonth.before(mCurrentCalendar))
                && numberOfMonths>0){
            try {
                mExpenseMonthlyReportList.add(getMonthlyReport(mCurrentMonth.get(Calendar.MONTH),
                        mCurrentMonth.get(Calendar.YEAR)));
            }catch (Exception e){
                e.printStackTrace();
            }

            --numberOfMonths;

            mCurrentMonth.add(Calendar.MONTH, 1);
        }

        // Reverse the list so that the newest month comes first
        Collections.reverse(mExpenseMonthlyReportList);

        return mExpenseMonthlyReportList;

    }

    public List<Bundle> getMultipleYearsReport(int year, int totalYear) throws Exception {
        if(year < 0 || totalYear< 1){
            // year is invalid
            throw new Exception("Invalid year");
        }

        List<Bundle> mExpenseReportMultipleYear = new ArrayList<Bundle>();

        // For example, totalYear 3 gives 1 newer year, the requested year and 1 older year.
        int numberOfYears = totalYear/2;

        List<Bundle> mRecentYearsReport = numberOfYears > 0 ? getRecentYearsReport(year, numberOfYears) : null;

        if(mRecentYearsReport != null){
            mExpenseReportMultipleYear.addAll(mRecentYearsReport);
        }

        mExpenseReportMultipleYear.add(getYearlyReport(year));

        List<Bundle> mPreviousYearsReport = numberOfYears > 0 ? getPreviousYearsReport(year, numberOfYears) : null;

        if(mPreviousYearsReport != null){
            mExpenseReportMultipleYear.addAll(mPreviousYearsReport);
        }

        return mExpenseReportMultipleYear;
    }

    public List<Bundle> getPreviousYearsReport(int year, int totalYear) throws Exception {
        if(totalYear<1 || year <= 0){
            // Invalid years Number
            throw new Exception("Invalid Year number");
        }

        // There are no records so return null
        if(mExpenseLab.getFirstRecord() == null){
            return null;
        }

        if(mExpenseLab.getLatestRecord() == null){
            return null;
        }

        // Get the calendar instance of the first and the last record
        Calendar minYearSetter = Calendar.getInstance();
        minYearSetter.setTime(mExpenseLab.getFirstRecord().getDateOfExpense());

        Calendar maxYearSetter = Calendar.getInstance();
        maxYearSetter.setTime(mExpenseLab.getLatestRecord().getDateOfExpense());

        Calendar mCurrentYear = Calendar.getInstance();
        mCurrentYear.set(Calendar.YEAR, year);

        // if current year is before the first record then no previous year
        if(mCurrentYear.get(Calendar.YEAR) < minYearSetter.get(Calendar.YEAR)){
            return null;
        }

        // Set to previous year [the older year]
        mCurrentYear.add(Calendar.YEAR, -1);

        List<Bundle> mExpenseYearlyReportList = new ArrayList<>();

        int numberOfYears = totalYear;


        // The bound is inclusive, so the year of the first record is reported.
        while (mCurrentYear.get(Calendar.YEAR) >= minYearSetter.get(Calendar.YEAR) && numberOfYears>0) {

            try {
                mExpenseYearlyReportList.add(getYearlyReport(mCurrentYear.get(Calendar.YEAR)));
            }catch (Exception e){
                e.printStackTrace();
            }

            --numberOfYears;

            mCurrentYear.add(Calendar.YEAR, -1);
        }

        return mExpenseYearlyReportList;
    }

    public List<Bundle> getRecentYearsReport(int year, int totalYear) throws Exception {
        if(totalYear<1 || year <= 0){
            // Invalid years Number
            throw new Exception("Invalid Year number");
        }

        // There are no records so return null
        if(mExpenseLab.getFirstRecord() == null){
            return null;
        }

        if(mExpenseLab.getLatestRecord() == null){
            return null;
        }

        // Get the calendar instance of the first and the last record
        Calendar minYearSetter = Calendar.getInstance();
        minYearSetter.setTime(mExpenseLab.getFirstRecord().getDateOfExpense());

        Calendar maxYearSetter = Calendar.getInstance();
        maxYearSetter.setTime(mExpenseLab.getLatestRecord().getDateOfExpense());

        Calendar mCurrentYear = Calendar.getInstance();
        mCurrentYear.set(Calendar.YEAR, year);

        Calendar mCurrentCalendar = Calendar.getInstance();

        // Set to next year [the newer year]
        mCurrentYear.add(Calendar.YEAR, 1);

        List<Bundle> mExpenseYearlyReportList = new ArrayList<>();

        int numberOfYears = totalYear;

        // The loop runs up to the later of the latest record's year and the current year, capped
        // by totalYear.
        while ((mCurrentYear.get(Calendar.YEAR) <= maxYearSetter.get(Calendar.YEAR)
                || mCurrentYear.get(Calendar.YEAR) <= mCurrentCalendar.get(Calendar.YEAR))
                && numberOfYears>0){

            try {
                mExpenseYearlyReportList.add(getYearlyReport(mCurrentYear.get(Calendar.YEAR)));
            }catch (Exception e){
                e.printStackTrace();
            }

            --numberOfYears;

            mCurrentYear.add(Calendar.YEAR, 1);
        }

        // Reverse the list so that the newest year comes first
        Collections.reverse(mExpenseYearlyReportList);

        return mExpenseYearlyReportList;
    }

    /**
     * Puts the current month's total into the widgets of WidgetBroadcast. Only theme 1 does
     * anything; any other value leaves the widgets as they are.
     */
    public void updateAppWidget(Context mContext, int appWidgetTheme) {

        /*
        * Sets the current month's expenditure in the Widget
        * */

        switch (appWidgetTheme){
            case 1 :
                // This calendar is created before the defaults change below. So the month and year
                // passed to getMonthlyReport come from the time zone in force before this call.
                Calendar mCurrentCalendar = Calendar.getInstance();
                TimeZone mDefaultTimeZone = TimeZone.getTimeZone("IST");
                // This changes the default time zone and locale for the whole process. From here
                // on, every later Calendar.getInstance() and Locale.getDefault() in the app uses
                // IST and en_IN, including the report methods of this class.
                TimeZone.setDefault(mDefaultTimeZone);
                Locale mLocale = new Locale("en","IN");
                Locale.setDefault(mLocale);
                // The currency is the one for India, from the en_IN locale set just above.
                Currency mCurrency = Currency.getInstance(Locale.getDefault());
                try{
                    Bundle mExpenditureBundle = getMonthlyReport(mCurrentCalendar.get(Calendar.MONTH),mCurrentCalendar.get(Calendar.YEAR));
                    float mTotalExpenditure = mExpenditureBundle.getFloat(ExpenseReportKeys.TOTAL_EXPENDITURE);
                    RemoteViews views = new RemoteViews(mContext.getPackageName(),
                            R.layout.broadcast_layout);
                    // Set the Update Data to the App Widget

                    views.setTextViewText(R.id.TV_duration_number_f_main,
                            mContext.getString(R.string.widget_spent_this,
                                    mCurrentCalendar.getDisplayName(Calendar.MONTH,Calendar.LONG, Locale.getDefault())));
                    views.setTextViewText(R.id.TV_total_expense_f_main,
                            mContext.getString(R.string.total_expense_f_main,
                                    mCurrency.getSymbol(),FragmentMainExpense.convertPriceForDisplay(mTotalExpenditure)));

                    /*
                     * Activity to Open:
                     * 1. ActivityQuickAddExpense
                     * 2. ActivityMain
                     * */

                    PendingIntent mQuickAddExpenseActivityPendingIntent = PendingIntent.getActivity(mContext,0,
                            new Intent(mContext,ActivityQuickAddExpense.class),0);

                    PendingIntent mMainActivityPendingIntents = PendingIntent.getActivity(mContext,1,
                            ActivityMain.createNewIntent(mContext),0);

                    views.setOnClickPendingIntent(R.id.IB_add_expense_f_main,
                            mQuickAddExpenseActivityPendingIntent);

                    views.setOnClickPendingIntent(R.id.textViewAdd,
                            mQuickAddExpenseActivityPendingIntent);

                    views.setOnClickPendingIntent(R.id.RL_app_widget,
                            mMainActivityPendingIntents);

                    /*
                    * ComponentName : This is the App Widget which get updates
                    * */
                    ComponentName watchWidget = new ComponentName(mContext, WidgetBroadcast.class);

                    /*
                     * AppWidgetManager : Useful to update the App Widget
                     * */
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);

                    // Updates every instance of the WidgetBroadcast provider at once, not a single
                    // widget id.
                    appWidgetManager.updateAppWidget(watchWidget, views);
                }catch (Exception e){
                    e.printStackTrace();
                }

            break;

            default:
                // Do nothing
        }
    }
}
