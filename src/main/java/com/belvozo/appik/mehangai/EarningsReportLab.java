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
 * This class is responsible for generating different type of reports based on the
 * earnings saved by the user.
 */
public class EarningsReportLab {

    /**
     * These are the report kinds passed to updateAppWidget as transactionType; only MONTHLY
     * triggers an update there.
     */
    public static final int WEEKLY = 0;
    public static final int MONTHLY = 1;
    public static final int YEARLY = 2;

    private EarningsLab mEarningsLab;
    private Context mContext;

    /**
     * Each instance builds its own EarningsLab on the given context.
     */
    public EarningsReportLab(Context context) {

        mContext = context;
        mEarningsLab = new EarningsLab(mContext);
    }

    /**
     * Returns a Bundle containing the details of earnings in the specified week.
     * Bundle contains following details
     * "total_earnings" value is set
     * "year" - year of the week
     * "number" -  week number of the year
     * "from" - start date of the week
     * "to" - end date of the week
     *
     * @param weekNumber week for which earnings is required. Range : 0-53
     * @param year       year for which earnings is required.
     * @return Return a Bundle containing the following info
     * @throws Exception
     */

    public Bundle getWeekReport(int weekNumber, int year) throws Exception {

        // check if week number is valid
        if (weekNumber < 0 || weekNumber > 53) {
            throw new Exception("Invalid week number");
        }

        // This starts from the current moment and clears only the time of day; the other fields
        // are overwritten below. Week numbering and which week counts as the first follow the
        // default locale's Calendar settings, so one weekNumber can map to different dates under
        // other locales.
        Calendar fromDate = Calendar.getInstance();
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MILLISECOND, 0);

        // set week number and year, then the locale's first day of the week (Sunday for en_IN)
        fromDate.set(Calendar.WEEK_OF_YEAR, weekNumber);
        fromDate.set(Calendar.YEAR, year);
        fromDate.set(Calendar.DAY_OF_WEEK, fromDate.getFirstDayOfWeek());

        // get first day of the week
        Date startDate = fromDate.getTime();

        // move to last day of week, six days on
        fromDate.add(Calendar.DAY_OF_MONTH, 6);
        // The end is that day at 23:59:59.000 (Saturday for a Sunday start), so both bounds lie
        // inside the same week.
        fromDate.set(Calendar.HOUR_OF_DAY, 23);
        fromDate.set(Calendar.MINUTE, 59);
        fromDate.set(Calendar.SECOND, 59);
        fromDate.set(Calendar.MILLISECOND, 0);
        // get last day of the week
        Date endDate = fromDate.getTime();

        // Get total earnings between the range of days of the week
        float totalEarnings = mEarningsLab.getTotalEarnings(startDate, endDate);

        // Generate the report and return it
        Bundle weeklyReport = new Bundle();
        weeklyReport.putFloat(EarningsReportKeys.TOTAL_EARNINGS, totalEarnings);
        // Year and week are read back from the calendar after it moved to Saturday. For a week
        // that crosses a year boundary they can differ from the arguments.
        weeklyReport.putInt(EarningsReportKeys.YEAR, fromDate.get(Calendar.YEAR));
        weeklyReport.putInt(EarningsReportKeys.REPORT_NUMBER, fromDate.get(Calendar.WEEK_OF_YEAR));
        weeklyReport.putSerializable(EarningsReportKeys.FROM_DATE, startDate);
        weeklyReport.putSerializable(EarningsReportKeys.TO_DATE, endDate);

        return weeklyReport;
    }

    /**
     * Returns a Bundle containing the details of earnings in the specified month.
     * Bundle contains following details
     * "total_earnings" value is set
     * "year" - year of the month
     * "number" -  month of the year, where 0=Jan and 11=Dec
     * "from" - start date of the month
     * "to" - end date of the month
     *
     * @param month 0 for January and 11 for December
     * @param year  year for which earnings is required.
     * @return Return a Bundle containing the following info
     * @throws Exception
     */

    public Bundle getMonthlyReport(int month, int year) throws Exception {

        // check if month is valid
        if (month < 0 || month > 11) {
            throw new Exception("Invalid month of the year");
        }

        Calendar fromDate = Calendar.getInstance();
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MILLISECOND, 0);

        // set month and year
        fromDate.set(Calendar.MONTH, month);
        fromDate.set(Calendar.YEAR, year);
        fromDate.set(Calendar.DAY_OF_MONTH, 1);

        // get first day of the month
        Date startDate = fromDate.getTime();

        // move to last day of month
        fromDate.set(Calendar.MONTH, fromDate.get(Calendar.MONTH) + 1);
        // Setting the day to 1 - 1 = 0 makes the lenient calendar roll back to the last day of the
        // month before, which is the requested one. For month 1 of 2024 the calendar sits at 1
        // March here, so day 0 becomes 29 February.
        fromDate.set(Calendar.DAY_OF_MONTH, fromDate.get(Calendar.DAY_OF_MONTH) - 1);
        fromDate.set(Calendar.HOUR_OF_DAY, 23);
        fromDate.set(Calendar.MINUTE, 59);
        fromDate.set(Calendar.SECOND, 59);
        fromDate.set(Calendar.MILLISECOND, 0);

        // get last day of month
        Date endDate = fromDate.getTime();

        // Get total earnings between the range of days of the month
        float totalEarnings = mEarningsLab.getTotalEarnings(startDate, endDate);
        // This is read after the roll-back, so it is the requested month again, not the following
        // one.
        int monthNumber = fromDate.get(Calendar.MONTH);

        // Generate the report and return it
        Bundle monthlyReport = new Bundle();
        monthlyReport.putFloat(EarningsReportKeys.TOTAL_EARNINGS, totalEarnings);
        // The year argument is stored as given, unlike the weekly report, which reads the year
        // back from the calendar.
        monthlyReport.putInt(EarningsReportKeys.YEAR, year);
        monthlyReport.putInt(EarningsReportKeys.REPORT_NUMBER, monthNumber);
        monthlyReport.putSerializable(EarningsReportKeys.FROM_DATE, startDate);
        monthlyReport.putSerializable(EarningsReportKeys.TO_DATE, endDate);

        return monthlyReport;
    }

    /**
     * Returns a Bundle containing the details of earnings in the specified year.
     * Bundle contains following details
     * "total_earnings" value is set
     * "year" - year for which data is requested
     * "from" - start date of the year
     * "to" - end date of the year
     *
     * @param year for which earnings is required.
     * @return Return a Bundle containing the following info
     * @throws Exception
     */

    public Bundle getYearlyReport(int year) throws Exception {

        // check if year is valid
        if (year < 0) {
            throw new Exception("Invalid year");
        }

        Calendar fromDate = Calendar.getInstance();
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MILLISECOND, 0);

        // set year
        fromDate.set(Calendar.YEAR, year);
        fromDate.set(Calendar.MONTH, 0);
        fromDate.set(Calendar.DAY_OF_MONTH, 1);

        // get first day of the year
        Date startDate = fromDate.getTime();

        // move to last day of year
        fromDate.set(Calendar.MONTH, 11);
        fromDate.set(Calendar.DAY_OF_MONTH, 31);
        fromDate.set(Calendar.HOUR_OF_DAY, 23);
        fromDate.set(Calendar.MINUTE, 59);
        fromDate.set(Calendar.SECOND, 59);
        fromDate.set(Calendar.MILLISECOND, 0);

        // get last day of year
        Date endDate = fromDate.getTime();

        // Get total earnings between the range of days of the year
        float totalEarnings = mEarningsLab.getTotalEarnings(startDate, endDate);
        // Generate the report and return it
        Bundle yearlyReport = new Bundle();
        yearlyReport.putFloat(EarningsReportKeys.TOTAL_EARNINGS, totalEarnings);
        yearlyReport.putInt(EarningsReportKeys.YEAR, year);
        yearlyReport.putSerializable(EarningsReportKeys.FROM_DATE, startDate);
        yearlyReport.putSerializable(EarningsReportKeys.TO_DATE, endDate);

        return yearlyReport;
    }

    /**
     * Returns a list of Bundle containing the details of earnings in the specified number of weeks.
     * Bundle contains following details
     * "total_earnings" value is set
     * "year" - year for which data is requested
     * "number" - week number is the year.
     * "from" - start date of the week
     * "to" - end date of the week
     * Weeks are ordered with latest week first.
     *
     * @param weekNum  week number of the year, Range : 1-53
     * @param year     year of the weeks to be fetched.
     * @param numWeeks number of weeks for which reports are to be generated
     * @return Return a list of Bundle containing the following info
     * @throws Exception
     */
    public List<Bundle> getMultipleWeeksReport(int weekNum, int year, int numWeeks)
            throws Exception {

        // This is stricter than getWeekReport, which also accepts week 0.
        if (weekNum < 1 || weekNum > 53 || numWeeks < 1)
            throw new Exception("Invalid week number");

        // The list runs newest first: later weeks, then the requested week, then earlier weeks.
        List<Bundle> weekReportList = new ArrayList<>();

        // Half the requested count is asked for on each side, so the list holds at most 2 *
        // (numWeeks / 2) + 1 entries: 5 gives 2 + 1 + 2, and 4 gives the same 5. The neighbours
        // may come back shorter, or as null when there are no records or the half is 0; null lists
        // are skipped.
        List<Bundle> recentWeeks = numWeeks / 2 > 0 ? getRecentWeeksReport(weekNum, year, (numWeeks / 2)) : null;
        if (recentWeeks != null) weekReportList.addAll(recentWeeks);

        weekReportList.add(getWeekReport(weekNum, year));

        List<Bundle> olderWeeks = numWeeks / 2 > 0 ? getPreviousWeeksReport(weekNum, year, (numWeeks / 2)) : null;
        if (olderWeeks != null) weekReportList.addAll(olderWeeks);

        return weekReportList;
    }

    /**
     * Returns a list of Bundle containing the details of earnings in the specified number of weeks
     * which are before the specified week and year.
     * Bundle contains following details for each week.
     * "total_earnings" value is set
     * "year" - year for which data is requested
     * "number" - week number for the year.
     * "from" - start date of the week
     * "to" - end date of the week
     * Weeks are ordered with latest week first.
     *
     * @param weekNum  week number of the year, Range : 1-53
     * @param year     year for which earnings are requested.
     * @param numWeeks number of previous weeks for which data is required
     * @return Return a list of Bundle containing the
     * following info for each week in the range.
     */
    public List<Bundle> getPreviousWeeksReport(int weekNum, int year, int numWeeks) throws Exception {

        if (weekNum < 1 || weekNum > 53 || numWeeks < 1 || year <= 0)
            throw new Exception("Invalid week number");

        // Returns null, not an empty list, when there are no records; callers must check for it.
        Date dateInDB;
        // Get the date of the first record
        if (mEarningsLab.getFirstRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getFirstRecord().getDateOfEarnings();

        // The first record's day at midnight is the lower bound for walking back.
        Calendar DBFirstRecordCalendar = Calendar.getInstance();
        DBFirstRecordCalendar.setTime(dateInDB);

        DBFirstRecordCalendar.set(Calendar.HOUR_OF_DAY, 0);
        DBFirstRecordCalendar.set(Calendar.MINUTE, 0);
        DBFirstRecordCalendar.set(Calendar.SECOND, 0);
        DBFirstRecordCalendar.set(Calendar.MILLISECOND, 0);

        // Get the date of the last record.
        if (mEarningsLab.getLatestRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getLatestRecord().getDateOfEarnings();

        Calendar DBLastRecordCalendar = Calendar.getInstance();
        DBLastRecordCalendar.setTime(dateInDB);

        DBLastRecordCalendar.set(Calendar.HOUR_OF_DAY, 23);
        DBLastRecordCalendar.set(Calendar.MINUTE, 59);
        DBLastRecordCalendar.set(Calendar.SECOND, 59);
        DBLastRecordCalendar.set(Calendar.MILLISECOND, 0);

        //Set week calendar to specified week.
        Calendar weekCalendar = Calendar.getInstance();
        // The calendar keeps the current time of day, since only year, week and day are set. The
        // Saturday compared below carries that time.
        weekCalendar.set(Calendar.YEAR, year);
        weekCalendar.set(Calendar.WEEK_OF_YEAR, weekNum);
        weekCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);


        // if specified week-year is before first year-week record..
        // return null
        if (weekCalendar.before(DBFirstRecordCalendar))
            return null;

        // subtract one week to start from previous week
        weekCalendar.add(Calendar.WEEK_OF_YEAR, -1);
        // Walks back one week at a time while that Saturday lies after the first record's
        // midnight. A week whose report fails is logged and skipped but still counts against
        // numWeeks. Walking backwards leaves the list newest first, so no reversal is needed.
        List<Bundle> previousYearsReport = new ArrayList<>();

        // Fetch previous numWeeks weeks report
        while (weekCalendar.after(DBFirstRecordCalendar) && numWeeks > 0) {
            try {
                previousYearsReport.add(getWeekReport(
                        weekCalendar.get(Calendar.WEEK_OF_YEAR),
                        weekCalendar.get(Calendar.YEAR)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // subtract one week
            weekCalendar.add(Calendar.WEEK_OF_YEAR, -1);
            numWeeks--;
        }
        return previousYearsReport;
    }

    /**
     * Returns a list of Bundle containing the details of earnings in the specified number of weeks
     * after the specified week of the year.
     * Bundle contains following details for each week.
     * "total_earnings" value is set
     * "year" - year for which data is requested
     * "number" - week number for the year.
     * "from" - start date of the week
     * "to" - end date of the week
     * Weeks are ordered with latest week first.
     *
     * @param weekNum  week number of the year, Range : 1-53
     * @param year     year of the earnings
     * @param numWeeks number of following weeks for which data is required
     * @return Return a list of Bundle containing the
     * following info for each week in the range.
     */
    public List<Bundle> getRecentWeeksReport(int weekNum, int year, int numWeeks) throws Exception {

        if (weekNum < 1 || weekNum > 53 || numWeeks < 1 || year <= 0)
            throw new Exception("Invalid week number");

        Date dateInDB;

        // Get the date of the last record.
        if (mEarningsLab.getLatestRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getLatestRecord().getDateOfEarnings();

        Calendar DBLastRecordCalendar = Calendar.getInstance();
        DBLastRecordCalendar.setTime(dateInDB);

        DBLastRecordCalendar.set(Calendar.HOUR_OF_DAY, 23);
        DBLastRecordCalendar.set(Calendar.MINUTE, 59);
        DBLastRecordCalendar.set(Calendar.SECOND, 59);
        DBLastRecordCalendar.set(Calendar.MILLISECOND, 0);

        // Get the date of the first record
        if (mEarningsLab.getFirstRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getFirstRecord().getDateOfEarnings();

        Calendar DBFirstRecordCalendar = Calendar.getInstance();
        DBFirstRecordCalendar.setTime(dateInDB);

        DBFirstRecordCalendar.set(Calendar.HOUR_OF_DAY, 0);
        DBFirstRecordCalendar.set(Calendar.MINUTE, 0);
        DBFirstRecordCalendar.set(Calendar.SECOND, 0);
        DBFirstRecordCalendar.set(Calendar.MILLISECOND, 0);

        // Normalised to Sunday midnight of the given week and then moved one week on, so the
        // requested week itself is never part of this list.
        Calendar weekCalendar = Calendar.getInstance();
        weekCalendar.set(Calendar.YEAR, year);
        weekCalendar.set(Calendar.WEEK_OF_YEAR, weekNum);
        weekCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        weekCalendar.set(Calendar.HOUR_OF_DAY, 0);
        weekCalendar.set(Calendar.MINUTE, 0);
        weekCalendar.set(Calendar.SECOND, 0);
        weekCalendar.set(Calendar.MILLISECOND, 0);

        // increase week by one to start from next week
        weekCalendar.add(Calendar.WEEK_OF_YEAR, 1);

        // A week is added while its Sunday lies before the end of the last record's day or before
        // now, whichever is later. The list can therefore reach weeks that have started but hold
        // no records yet.
        Calendar currentDate = Calendar.getInstance();
        // The list is built oldest first and reversed at the end so the latest week comes first.
        // Failed weeks are skipped but still use up numWeeks.
        List<Bundle> recentWeeksReport = new ArrayList<>();
        // Fetch next numWeeks weeks report
        while ((weekCalendar.before(DBLastRecordCalendar) || weekCalendar.before(currentDate))
                && numWeeks > 0) {
            try {
                recentWeeksReport.add(getWeekReport(
                        weekCalendar.get(Calendar.WEEK_OF_YEAR),
                        weekCalendar.getWeekYear()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // increase week by one
            weekCalendar.add(Calendar.WEEK_OF_YEAR, 1);
            numWeeks--;
        }
        // reverse the list so that latest is in front
        Collections.reverse(recentWeeksReport);
        return recentWeeksReport;
    }

    /**
     * Returns a list of Bundle containing the details of earnings in the specified number of months.
     * Bundle contains following details for each month.
     * "total_earnings" value is set
     * "year" - year for which data is requested
     * "number" - month number for the year, where January = 0, December = 11
     * "from" - start date of the month
     * "to" - end date of the month
     * Months are ordered with latest month first.
     *
     * @param month     month of the earnings, 0 for January, 11 for December
     * @param year      for which earnings are requested.
     * @param numMonths number of months for which data is required
     * @return Return a list of Bundle containing the
     * following info for each month in the range.
     */
    public List<Bundle> getMultipleMonthsReport(int month, int year, int numMonths) throws Exception {

        if (month < 0 || month > 11 || numMonths < 1)
            throw new Exception("Invalid month");

        List<Bundle> monthReportList = new ArrayList<>();

        // Same layout as the weekly version: numMonths / 2 later months, the requested month, then
        // numMonths / 2 earlier ones, newest first.
        List<Bundle> recentMonths = numMonths / 2 > 0 ? getRecentMonthsReport(month, year, (numMonths / 2)) : null;
        if (recentMonths != null) monthReportList.addAll(recentMonths);

        monthReportList.add(getMonthlyReport(month, year));

        List<Bundle> olderMonths = numMonths / 2 > 0 ? getPreviousMonthsReport(month, year, (numMonths / 2)) : null;
        if (olderMonths != null) monthReportList.addAll(olderMonths);

        return monthReportList;
    }

    /**
     * Returns a list of Bundle containing the details of earnings in the specified number of months
     * which are before the specified month-year.
     * Bundle contains following details for each month.
     * "total_earnings" value is set
     * "year" - year for which data is requested
     * "number" - month number for the year, where January = 0, December = 11
     * "from" - start date of the month
     * "to" - end date of the month
     * Months are ordered with latest month first.
     *
     * @param month     month of the earnings, 0 for January, 11 for December
     * @param year      for which earnings are requested.
     * @param numMonths number of previous months for which data is required
     * @return Return a list of Bundle containing the
     * following info for each month in the range.
     */
    public List<Bundle> getPreviousMonthsReport(int month, int year, int numMonths) throws Exception {

        if (month < 0 || month > 12 || numMonths < 1 || year <= 0)
            throw new Exception("Invalid month number");

        Date dateInDB;
        // Get the date of the first record
        if (mEarningsLab.getFirstRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getFirstRecord().getDateOfEarnings();

        Calendar DBFirstRecordCalendar = Calendar.getInstance();
        DBFirstRecordCalendar.setTime(dateInDB);

        // Moved to the first of its month at midnight, so the whole month of the first record
        // counts as covered.
        DBFirstRecordCalendar.set(Calendar.DAY_OF_MONTH, 1);
        DBFirstRecordCalendar.set(Calendar.HOUR_OF_DAY, 0);
        DBFirstRecordCalendar.set(Calendar.MINUTE, 0);
        DBFirstRecordCalendar.set(Calendar.SECOND, 0);
        DBFirstRecordCalendar.set(Calendar.MILLISECOND, 0);

        // Get the date of the last record.
        if (mEarningsLab.getLatestRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getLatestRecord().getDateOfEarnings();

        Calendar DBLastRecordCalendar = Calendar.getInstance();
        DBLastRecordCalendar.setTime(dateInDB);

        DBLastRecordCalendar.set(Calendar.HOUR_OF_DAY, 23);
        DBLastRecordCalendar.set(Calendar.MINUTE, 59);
        DBLastRecordCalendar.set(Calendar.SECOND, 59);
        DBLastRecordCalendar.set(Calendar.MILLISECOND, 0);

        // The day goes to the 1st first, so a shorter month does not roll over; the time stays at
        // the current clock time.
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.set(Calendar.YEAR, year);
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        monthCalendar.set(Calendar.MONTH, month);

        // if specified month-year is before first year-month record..
        // return null
        if (monthCalendar.before(DBFirstRecordCalendar))
            return null;

        // subtract one month to start from previous month
        monthCalendar.add(Calendar.MONTH, -1);
        // Goes back one month at a time while that point lies after the start of the first
        // record's month. The list ends up newest first.
        List<Bundle> previousYearsReport = new ArrayList<>();

        // Fetch previous numMonths months report
        while (monthCalendar.after(DBFirstRecordCalendar) && numMonths > 0) {
            try {
                previousYearsReport.add(getMonthlyReport(
                        monthCalendar.get(Calendar.MONTH),
                        monthCalendar.get(Calendar.YEAR)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // subtract one month
            monthCalendar.add(Calendar.MONTH, -1);
            numMonths--;
        }
        return previousYearsReport;
    }

    /**
     * Returns a list of Bundle containing the details of earnings in the specified number of months
     * after the specified month-year.
     * Bundle contains following details for each month.
     * "total_earnings" value is set
     * "year" - year for which data is requested
     * "number" - month number for the year, where January = 0, December = 11
     * "from" - start date of the month
     * "to" - end date of the month
     * Months are ordered with latest month first.
     *
     * @param month      month of the earnings, 0 for January, 11 for December
     * @param year       for which earnings are requested.
     * @param numMonths number of months for which data is required
     * @return Return a list of Bundle containing the
     * following info for each month in the range.
     */
    public List<Bundle> getRecentMonthsReport(int month, int year, int numMonths) throws Exception {

        if (month < 0 || month > 12 || numMonths < 1 || year <= 0)
            throw new Exception("Invalid month number");

        Date dateInDB;

        // Get the date of the first record.
        if (mEarningsLab.getFirstRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getFirstRecord().getDateOfEarnings();

        Calendar DBFirstRecordCalendar = Calendar.getInstance();
        DBFirstRecordCalendar.setTime(dateInDB);

        DBFirstRecordCalendar.set(Calendar.HOUR_OF_DAY, 0);
        DBFirstRecordCalendar.set(Calendar.MINUTE, 0);
        DBFirstRecordCalendar.set(Calendar.SECOND, 0);
        DBFirstRecordCalendar.set(Calendar.MILLISECOND, 0);

        // Get the date of the last record.
        if (mEarningsLab.getLatestRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getLatestRecord().getDateOfEarnings();

        Calendar DBLastRecordCalendar = Calendar.getInstance();
        DBLastRecordCalendar.setTime(dateInDB);

        DBLastRecordCalendar.set(Calendar.HOUR_OF_DAY, 23);
        DBLastRecordCalendar.set(Calendar.MINUTE, 59);
        DBLastRecordCalendar.set(Calendar.SECOND, 59);
        DBLastRecordCalendar.set(Calendar.MILLISECOND, 0);

        // Normalised to the first of the month at midnight before stepping, so adding one month
        // always lands on the first of the next month.
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.set(Calendar.YEAR, year);
        monthCalendar.set(Calendar.MONTH, month);
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        monthCalendar.set(Calendar.HOUR_OF_DAY, 0);
        monthCalendar.set(Calendar.MINUTE, 0);
        monthCalendar.set(Calendar.SECOND, 0);
        monthCalendar.set(Calendar.MILLISECOND, 0);

        // increase month by one to start from next month
        monthCalendar.add(Calendar.MONTH, 1);
        List<Bundle> previousYearsReport = new ArrayList<>();

        // A month is added while its first day lies before the end of the last record's day or
        // before now. The list is reversed afterwards so the latest month comes first.
        Calendar currentDate = Calendar.getInstance();
        // Fetch next numMonths months report
        while ((monthCalendar.before(DBLastRecordCalendar) || monthCalendar.before(currentDate))
                && numMonths > 0) {
            try {
                previousYearsReport.add(getMonthlyReport(
                        monthCalendar.get(Calendar.MONTH),
                        monthCalendar.get(Calendar.YEAR)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // increase month by one
            monthCalendar.add(Calendar.MONTH, 1);
            numMonths--;
        }
        // reverse the list so that latest is in front
        Collections.reverse(previousYearsReport);
        return previousYearsReport;
    }

    /**
     * Returns a list of Bundle containing the details of earnings in the specified number of years.
     * Bundle contains following details for each year.
     * "total_earnings" value is set
     * "year" - year for which data is requested
     * "from" - start date of the year
     * "to" - end date of the year
     * Years are ordered with latest year first.
     *
     * @param year     year for which earnings is required.
     * @param numYears number of years for which data is required
     * @return Return a list of Bundle containing the following info
     * @throws Exception
     */

    public List<Bundle> getMultipleYearsReport(int year, int numYears) throws Exception {

        // check if year is valid
        if (year < 0 || numYears < 1) {
            throw new Exception("Invalid year");
        }

        List<Bundle> yearReportList = new ArrayList<>();

        // Same layout as the weekly version: numYears / 2 later years, the requested year, then
        // numYears / 2 earlier ones, newest first.
        List<Bundle> recentYears = numYears / 2 > 0 ? getRecentYearsReport(year, (numYears / 2)) : null;
        if (recentYears != null) yearReportList.addAll(recentYears);

        yearReportList.add(getYearlyReport(year));

        List<Bundle> olderYears = numYears / 2 > 0 ? getPreviousYearsReport(year, (numYears / 2)) : null;
        if (olderYears != null) yearReportList.addAll(olderYears);

        return yearReportList;
    }

    /**
     * Returns a list of Bundle containing the details of earnings in the specified number of years,
     * which are before the specified year.
     * Bundle contains following details for each year.
     * "total_earnings" value is set
     * "year" - year for which data is requested
     * "from" - start date of the year
     * "to" - end date of the year
     * Years are ordered with latest year first.
     *
     * @param year     year for which earnings is required.
     * @param numYears number of previous years for which data is required
     * @return Return a list of Bundle containing the following info
     * @throws Exception
     */

    public List<Bundle> getPreviousYearsReport(int year, int numYears) throws Exception {

        // check if year is valid
        if (numYears < 1 || year <= 0) {
            throw new Exception("Invalid Year number");
        }

        Date dateInDB;
        // Get the date of the first record
        if (mEarningsLab.getFirstRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getFirstRecord().getDateOfEarnings();

        Calendar DBFirstRecordCalendar = Calendar.getInstance();
        DBFirstRecordCalendar.setTime(dateInDB);

        // Get the date of the last record.
        if (mEarningsLab.getLatestRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getLatestRecord().getDateOfEarnings();

        Calendar DBLastRecordCalendar = Calendar.getInstance();
        DBLastRecordCalendar.setTime(dateInDB);

        // From here on only the year field matters; the comparisons below use whole years, not
        // instants. Returns null when the requested year is earlier than the first record's year.
        Calendar yearCalendar = Calendar.getInstance();
        yearCalendar.set(Calendar.YEAR, year);

        // if specified year is before first year record..
        // return null
        if (yearCalendar.get(Calendar.YEAR) < DBFirstRecordCalendar.get(Calendar.YEAR))
            return null;

        // subtract one year to start from previous year
        yearCalendar.add(Calendar.YEAR, -1);
        // The first record's own year is still included, because the loop test uses >=.
        List<Bundle> previousYearsReport = new ArrayList<>();

        // Fetch previous numYears years report
        while (yearCalendar.get(Calendar.YEAR) >= DBFirstRecordCalendar.get(Calendar.YEAR)
                && numYears > 0) {
            try {
                previousYearsReport.add(getYearlyReport(yearCalendar.get(Calendar.YEAR)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // subtract one year
            yearCalendar.add(Calendar.YEAR, -1);
            numYears--;
        }
        return previousYearsReport;
    }

    /**
     * Returns a list of Bundle containing the details of earnings in the specified number of years
     * after the specified year.
     * Bundle contains following details for each year.
     * "total_earnings" value is set
     * "year" - year for which data is requested
     * "from" - start date of the year
     * "to" - end date of the year
     * Years are ordered with latest year first.
     *
     * @param year     year for which earnings is required.
     * @param numYears number of following years for which data is required
     * @return Return a list of Bundle containing the following info
     * @throws Exception
     */

    public List<Bundle> getRecentYearsReport(int year, int numYears) throws Exception {

        // check if year is valid
        if (numYears < 1 || year <= 0) {
            throw new Exception("Invalid Year number");
        }

        Date dateInDB;
        // Get the date of the first record.
        if (mEarningsLab.getFirstRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getFirstRecord().getDateOfEarnings();

        Calendar DBFirstRecordCalendar = Calendar.getInstance();
        DBFirstRecordCalendar.setTime(dateInDB);

        // Get the date of the last record.
        if (mEarningsLab.getLatestRecord() == null)
            return null;
        else
            dateInDB = mEarningsLab.getLatestRecord().getDateOfEarnings();

        Calendar DBLastRecordCalendar = Calendar.getInstance();
        DBLastRecordCalendar.setTime(dateInDB);

        Calendar yearCalendar = Calendar.getInstance();
        yearCalendar.set(Calendar.YEAR, year);
        Calendar currentDate = Calendar.getInstance();

        // increase year by one to start from next year
        yearCalendar.add(Calendar.YEAR, 1);
        // Years after the requested one are added up to the later of the last record's year and
        // the current year. They are then reversed so the latest comes first.
        List<Bundle> previousYearsReport = new ArrayList<>();

        // Fetch next numYears years report
        while ((yearCalendar.get(Calendar.YEAR) <= DBLastRecordCalendar.get(Calendar.YEAR) ||
                yearCalendar.get(Calendar.YEAR) <= currentDate.get(Calendar.YEAR))
                && numYears > 0) {
            try {
                previousYearsReport.add(getYearlyReport(yearCalendar.get(Calendar.YEAR)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // increase year by one
            yearCalendar.add(Calendar.YEAR, 1);
            numYears--;
        }
        // reverse the list so that latest is in front
        Collections.reverse(previousYearsReport);
        return previousYearsReport;
    }

    /**
     * Redraws the home-screen widget with the current month's total. Only MONTHLY does anything;
     * any other value leaves the widget as it is.
     */
    public void updateAppWidget(Context context, int transactionType) {
        switch (transactionType) {
            case MONTHLY:
                // Construct the RemoteViews object
                Calendar currentDate = Calendar.getInstance();
                // This changes the process-wide default time zone and locale. Every later
                // Calendar.getInstance(), Locale.getDefault() and default-locale formatting in the
                // app uses them. currentDate was created just before and keeps the zone it had
                // then.
                TimeZone.setDefault(TimeZone.getTimeZone("IST"));
                Locale.setDefault(new Locale("en", "IN"));
                // The currency comes from the locale set just above, not from any stored expense.
                Currency currency = Currency.getInstance(Locale.getDefault());
                try {
                    // The literal key matches EarningsReportKeys.TOTAL_EARNINGS.
                    float totalExpense = getMonthlyReport(
                            currentDate.get(Calendar.MONTH)
                            , currentDate.get(Calendar.YEAR)).getFloat("total_earnings");

                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.broadcast_layout);
                    views.setTextViewText(R.id.TV_duration_number_f_main, context.getString(R.string.widget_spent_this,
                                    currentDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));
                    views.setTextViewText(R.id.TV_total_expense_f_main,
                            context.getString(R.string.total_expense_f_main, currency.getSymbol(),
                                    FragmentMainExpense.convertPriceForDisplay(totalExpense)));

                    Intent addExpenseIntentWidget =
                            new Intent(context, ActivityQuickAddExpense.class);
                    PendingIntent addExpenseWidget = PendingIntent.getActivity(context, 0, addExpenseIntentWidget, 0);

                    Intent openAppIntentWidget = ActivityMain.createNewIntent(context);
                    PendingIntent openApp = PendingIntent.getActivity(context, 1, openAppIntentWidget, 0);

                    // The add button and its label both open quick add; a tap anywhere else on the
                    // widget opens the main activity.
                    views.setOnClickPendingIntent(R.id.IB_add_expense_f_main, addExpenseWidget);
                    views.setOnClickPendingIntent(R.id.textViewAdd, addExpenseWidget);
                    views.setOnClickPendingIntent(R.id.RL_app_widget, openApp);

                    // This targets every placed instance of the WidgetBroadcast provider at once.
                    ComponentName widget = new ComponentName(context, WidgetBroadcast.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    manager.updateAppWidget(widget, views);
                } catch (Exception e) {
                    // Any failure while building the views is logged, and the widget keeps its
                    // previous content.
                    e.printStackTrace();
                }
            default:
                //NOP
                break;
        }


    }

    /**
     * Bundle keys shared by all report methods. REPORT_NUMBER holds the week of the year for
     * weekly reports and the month (0-11) for monthly ones; yearly reports leave it out.
     */
    public static final class EarningsReportKeys {

        public static final String TOTAL_EARNINGS = "total_earnings";
        public static final String YEAR = "year";
        public static final String MONTH = "month";
        public static final String REPORT_NUMBER = "number";
        public static final String FROM_DATE = "from";
        public static final String TO_DATE = "to";
    }

} // End of EarningsReport Class.
