/*
 * Shows a spending summary for one period (a week, a month, a year or a date range the user
 * picks). The summary has a total, a pie chart by category, a horizontal strip of earlier periods,
 * and either a list of expenses or a breakdown by category. Shared fragment state drives every
 * view: mReportCode picks the kind of period, mCalendar fixes which week, month or year it is, and
 * mFromDate and mToDate bound every query. updateViews is the central step: it fetches the
 * period's report, sets the date range, rebuilds the strip and the chart, then loads the expenses
 * in range. The buttons, taps on earlier periods and the date dialog's result each change that
 * state and call updateViews again.
 */
package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Because onCreate calls setRetainInstance(true), one instance survives configuration changes.
 * Fields such as mCalendar, mReportCode and the fetched lists keep their values, while
 * onCreateView binds fresh views into the view fields.
 */
public class FragmentMainExpense extends VisibleFragment {
    /**
     * The four report codes choose the branch taken in updateViews and in the previous-report
     * holder's bindDataToView. Only the weekly code lets the strip load more entries when it is
     * scrolled to its end.
     */
    private static final int WEEKLY_REPORT_CODE = 1;
    private static final int MONTHLY_REPORT_CODE = 2;
    private static final int YEARLY_REPORT_CODE = 3;
    private static final int CUSTOM_REPORT_CODE = 4;

    /**
     * Number of earlier periods fetched in one request. It is used for the first fill of the strip
     * and for each weekly load-more.
     */
    private static final int DEFAULT_PREVIOUS_REPORT_SIZE = 10;
    /**
     * Pie slice colours, picked by a category's position in the sub-category list. The index moves
     * on even for a category that gets no slice, so a category's colour does not depend on how
     * much the others spent.
     */
    private static final int[] CHART_COLORS = {
            Color.parseColor("#ffa4a2"),
            Color.parseColor("#ba68c8"),
            Color.parseColor("#7986cb"),
            Color.parseColor("#64b5f6"),
            Color.parseColor("#4db6ac"),
            Color.parseColor("#81c784"),
            Color.parseColor("#dce775"),
            Color.parseColor("#ffd54f"),
            Color.parseColor("#90a4ae"),
            Color.parseColor("#a1887f")
    };

    /**
     * The custom-dates code is handed to the date dialog through setTargetFragment and matched in
     * onActivityResult to read the chosen range.
     */
    private static final int SELECT_CATEGORY_REQUEST_CODE = 0;
    private static final int SELECT_CUSTOM_DATES_REQUEST_CODE = 1;

    /**
     * Argument keys written by the three-argument createNewInstance and read back in onCreate.
     */
    private static final String REPORT_CODE_FRAGMENT_ARGUMENT = "report_code";
    private static final String REPORT_NUMBER_FRAGMENT_ARGUMENT = "report_number";
    private static final String REPORT_YEAR_FRAGMENT_ARGUMENT = "report_year";

    private static final String LOG_TAG="MAIN EXPENSE";

    /**
     * Tag under which the date range dialog is added to the fragment manager.
     */
    private static final String CUSTOM_DATE_DIALOG_FRAGMENT_KEY = "com.belvozo.appik.mehangai.DIALOG_FROM_AND_TO_DATE_PICKER_FRAGMENT_KEY";

    private ExpenseLab mExpenseLab;
    private ExpenseReportLab mExpenseReportLab;
    private CategoryLab mCategoryLab;
    private RecyclerView mRVExpenseList;
    private PieChartView mExpenseChart;
    private RecyclerView mRVPreviousReport;
    private RecyclerView mRVCatReport;
    /**
     * Each Bundle holds "number", "year" and "total_expenditure", which is what the
     * previous-report holder reads. The list is null for custom reports, and the strip's adapter
     * then reports zero items.
     */
    private List<Bundle> mPreviousReportList;
    /**
     * Reference date for the current report. Its YEAR, together with WEEK_OF_YEAR or MONTH, picks
     * the period. It starts at the current time and is changed by the constructor arguments or by
     * taps on earlier periods.
     */
    private Calendar mCalendar;
    /**
     * One of the four report codes. It is read by updateViews, the scroll listener and every
     * previous-report holder bind, so it must change before those run.
     */
    private int mReportCode;
    /**
     * Bounds of the period on screen. The week, month and year branches take them from the report
     * bundle, and the custom report takes them from the dialog. The chart, the expense query and
     * the category rows all read them.
     */
    private Date mFromDate;
    private Date mToDate;
    private Button mBWeekReport;
    private Button mBMonthReport;
    private Button mBYearReport;
    private Button mBCustomReport;
    private ImageButton mIBCategoryReport;
    private ImageButton mIBExpenseList;
    private TextView mTVDurationNumber;
    private TextView mTVDateFrom;
    private TextView mTVDateTo;
    private TextView mTVSpentThis;
    private TextView mTVExpenseTotal;
    private ImageView mIVNoRecordFound;
    /**
     * Expenses between mFromDate and mToDate, read by the expense list adapter. A null value makes
     * refreshExpenseRecyclerViewData show the no-record image instead of either list.
     */
    List<Expense> mExpenseList;

    /**
     * No arguments are set, so onCreate keeps the weekly report for the week containing the
     * current date.
     */
    public static Fragment createNewInstance() {
        return new FragmentMainExpense();
    }

    /**
     * reportNumber is the week of the year for weekly reports and the zero-based Calendar month
     * for monthly ones; other codes ignore it. For example, (MONTHLY_REPORT_CODE, 0, y) opens
     * January of year y, because Calendar counts months from zero.
     */
    public static Fragment createNewInstance(int reportCode, int reportNumber, int reportYear){
        Bundle arguments = new Bundle();
        arguments.putInt(REPORT_CODE_FRAGMENT_ARGUMENT, reportCode);
        arguments.putInt(REPORT_NUMBER_FRAGMENT_ARGUMENT, reportNumber);
        arguments.putInt(REPORT_YEAR_FRAGMENT_ARGUMENT, reportYear);
        Fragment fragment = new FragmentMainExpense();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Since the instance is retained, onCreate runs only once for it, and the labs and
        // calendar made below live for the whole instance rather than one view.
        setRetainInstance(true);

        mExpenseLab = new ExpenseLab(getActivity());
        mExpenseReportLab = new ExpenseReportLab(getActivity());
        mCategoryLab = new CategoryLab(getActivity());
        mCalendar = Calendar.getInstance();
        // Weekly is the default whenever no arguments are given or the code key is missing.
        mReportCode = WEEKLY_REPORT_CODE;

        //if arguments are set then initialise report data from them
        if (getArguments() != null){
            // Missing keys fall back to weekly for the code and to 0 for number and year, as
            // getInt does. YEAR is set before WEEK_OF_YEAR or MONTH so the week or month is taken
            // within the chosen year.
            mReportCode = getArguments().getInt(REPORT_CODE_FRAGMENT_ARGUMENT, WEEKLY_REPORT_CODE);
            int reportNumber = getArguments().getInt(REPORT_NUMBER_FRAGMENT_ARGUMENT);
            int reportYear = getArguments().getInt(REPORT_YEAR_FRAGMENT_ARGUMENT);
            mCalendar.set(Calendar.YEAR, reportYear);
            if (mReportCode==WEEKLY_REPORT_CODE){
                mCalendar.set(Calendar.WEEK_OF_YEAR, reportNumber);
            }
            else if (mReportCode==MONTHLY_REPORT_CODE){
                // Setting the day to 1 before the month stops a late day from rolling over.
                // Starting from the 31st, setting a 30-day month would otherwise resolve to the
                // first day of the next month once the lenient Calendar recomputes.
                mCalendar.set(Calendar.DAY_OF_MONTH, 1);
                mCalendar.set(Calendar.MONTH, reportNumber);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume makes edits made in ActivityExpense, which the list rows
        // open, show up when the user comes back.
        updateViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // After a configuration change this runs again on the retained instance, so every view
        // field below is rebound to the new layout while the data fields keep their values.
        View v = inflater.inflate(R.layout.fragment_main_expense, container, false);
        mRVExpenseList = v.findViewById(R.id.RV_expense_list_f_main);
        mRVExpenseList.setNestedScrollingEnabled(false);
        mTVDateFrom = v.findViewById(R.id.TV_date_from_f_main);
        mTVDateTo = v.findViewById(R.id.TV_date_to_f_main);
        mTVSpentThis = v.findViewById(R.id.TV_spent_this_f_main);
        mTVExpenseTotal = v.findViewById(R.id.TV_total_expense_f_main);
        mTVDurationNumber = v.findViewById(R.id.TV_duration_number_f_main);
        mIVNoRecordFound = v.findViewById(R.id.IV_no_record_f_main_expense);
        mExpenseChart = v.findViewById(R.id.PC_expense_chart);

        //initialisation for recycle-view to show each category report
        mRVCatReport = v.findViewById(R.id.RV_cat_report_f_main_expense);
        mRVCatReport.setNestedScrollingEnabled(false);

        //initialisation of recycle view to show previous week/ month/ yearly report
        mRVPreviousReport = v.findViewById(R.id.RV_previous_report_f_main_expense);
        // On first creation mPreviousReportList is still null here, and the adapter treats that as
        // zero items. updateViews at the end of this method fills it.
        refreshPreviousReportRecyclerViewData();

        //set on scroll listener for load more to previous report recycler view
        mRVPreviousReport.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only defers to the superclass; all loading happens in onScrolled.
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast holds because refreshPreviousReportRecyclerViewData always gives this
                // list a horizontal LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int childCount = linearLayoutManager.getChildCount();
                int firstCompleteItem = linearLayoutManager.findFirstVisibleItemPosition();
                int totalItems = linearLayoutManager.getItemCount();
                super.onScrolled(recyclerView, dx, dy);
                Log.d("MAIN EXPENSE", "X=" + dx + "...getChildCount()=" + linearLayoutManager.getChildCount() + "...findFirstVisibleItemPosition()=" + linearLayoutManager.findFirstVisibleItemPosition() +
                        "...getItemCount()=" + linearLayoutManager.getItemCount() + "...");
                // The last item is on screen when the first visible position plus the number of
                // visible children reaches the item count. For example, 10 items with the first
                // visible at 7 and 3 children gives 7 + 3 >= 10, so more are loaded. Monthly and
                // yearly strips stay at their first size.
                if (firstCompleteItem + childCount >= totalItems && mReportCode==WEEKLY_REPORT_CODE) {
                    //add more reports to the report
                    Bundle repo = mPreviousReportList.get(mPreviousReportList.size() - 1);
                    // The last bundle's week number and year seed the next fetch, so each load
                    // continues from the end of what is already listed.
                    int weekNumber = repo.getInt("number");
                    int year = repo.getInt("year");
                    // If the fetch throws, the trace is printed and the list stays as it was; the
                    // refresh below is still posted.
                    try{
                        mPreviousReportList.addAll(mExpenseReportLab.getPreviousWeeksReport(weekNumber, year, DEFAULT_PREVIOUS_REPORT_SIZE));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    //add more data to recycler view
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posting moves the adapter notification out of the scroll callback.
                            // RecyclerView rejects data change notifications while it is computing
                            // a layout or a scroll, and a direct call here could throw.
                            refreshPreviousReportRecyclerViewData();
                        }
                    });
                }
            }
        });

        //set on click listener for week report
        mBWeekReport = v.findViewById(R.id.B_week_report_f_main);
        mBWeekReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code changes; mCalendar stays as it is. Switching from a week to months
                // therefore shows the month that contains the week's reference date.
                mReportCode = WEEKLY_REPORT_CODE;
                updateViews();
            }
        });

        //on click listener for month report
        mBMonthReport = v.findViewById(R.id.B_month_report_f_main);
        mBMonthReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReportCode = MONTHLY_REPORT_CODE;
                updateViews();
            }
        });

        //on click listener for year report
        mBYearReport = v.findViewById(R.id.B_year_report_f_main);
        mBYearReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReportCode = YEARLY_REPORT_CODE;
                updateViews();
            }
        });

        //on click listener for custom report
        mBCustomReport = v.findViewById(R.id.B_custom_report_f_main);
        mBCustomReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report code changes only when onActivityResult gets an OK result with data.
                // Cancelling the dialog leaves the current report on screen.
                DialogFromAndToDatePicker dialogFromAndToDatePicker = (DialogFromAndToDatePicker) DialogFromAndToDatePicker.createNewInstance();
                dialogFromAndToDatePicker.setTargetFragment(FragmentMainExpense.this, SELECT_CUSTOM_DATES_REQUEST_CODE);
                dialogFromAndToDatePicker.show(getFragmentManager(), CUSTOM_DATE_DIALOG_FRAGMENT_KEY);
            }
        });

        mIBExpenseList = v.findViewById(R.id.IB_expense_list_f_main_expense);
        mIBExpenseList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility must be set before the refresh, because
                // refreshExpenseRecyclerViewData decides which list to fill by checking whether
                // mRVCatReport is visible.
                mRVCatReport.setVisibility(View.GONE);
                mRVExpenseList.setVisibility(View.VISIBLE);
                refreshExpenseRecyclerViewData();
            }
        });

        mIBCategoryReport = v.findViewById(R.id.IB_category_report_f_main_expense);
        mIBCategoryReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the expense-list toggle: show the category list first, then let
                // the refresh see it as visible and fill it.
                mRVExpenseList.setVisibility(View.GONE);
                mRVCatReport.setVisibility(View.VISIBLE);
                refreshExpenseRecyclerViewData();
            }
        });

        //update view according to data saved in mReportCode
        updateViews();

        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the superclass. Retained state and onCreateView take care of the rebuilt
        // layout.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each branch resets the button colours and highlights the active one. It then reads
     * "total_expenditure", "from" and "to" from the period's report bundle, replaces the
     * previous-period list, and redraws the strip, chart and labels. The custom branch instead
     * keeps the dialog's dates and sums expenses directly. Afterwards the expenses in range are
     * loaded and the visible list is refreshed.
     */
    private void updateViews(){
        //get data according to set report code
        String fromDate;
        String toDate;
        String r_duration_number;
        String expenseTotal;
        // Totals show the default locale's currency symbol. Single expense rows use each expense's
        // own currency.
        Currency currency = Currency.getInstance(Locale.getDefault());
        Log.d("MehangaiFM", currency.getSymbol());
        // Short display format: two-digit day, abbreviated month name in the default locale,
        // two-digit year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
        // Any exception from the labs, the Date casts or formatting a null date is printed and
        // shown as a toast. mExpenseList then keeps its earlier value.
        try {
            switch (mReportCode) {
                case WEEKLY_REPORT_CODE:
                    recolorReportButtons();
                    mBWeekReport.setTextColor(getResources().getColor(R.color.colorAccent));
                    // getWeekYear goes with WEEK_OF_YEAR, so a week that crosses a year boundary
                    // is asked for under the year it belongs to. Late December days that fall in
                    // week 1 are therefore fetched with the next year.
                    Bundle weekReport = mExpenseReportLab.getWeekReport(mCalendar.get(Calendar.WEEK_OF_YEAR), mCalendar.getWeekYear());
                    float weeklyExpenditure = weekReport.getFloat("total_expenditure");
                    mFromDate = (Date) weekReport.getSerializable("from");
                    mToDate = (Date) weekReport.getSerializable("to");
                    // Earlier weeks are counted back from the current week and year,
                    // DEFAULT_PREVIOUS_REPORT_SIZE of them; the scroll listener appends more
                    // later.
                    mPreviousReportList = mExpenseReportLab.getMultipleWeeksReport(mCalendar.get(Calendar.WEEK_OF_YEAR), mCalendar.getWeekYear(), DEFAULT_PREVIOUS_REPORT_SIZE);
                    refreshPreviousReportRecyclerViewData();

                    refreshExpenseChart(weeklyExpenditure, mFromDate, mToDate);

                    //display duration number as week of year
                    r_duration_number = getString(R.string.week_no, mCalendar.get(Calendar.WEEK_OF_YEAR));
                    mTVDurationNumber.setText(r_duration_number);
                    //display expense total
                    expenseTotal = currency.getSymbol();
                    // NumberFormat here uses the default locale's full formatting with grouping,
                    // unlike the K and M shortening of convertPriceForDisplay used in the strip
                    // and on the chart.
                    mTVExpenseTotal.setText(getString(R.string.total_expense_f_main, expenseTotal, NumberFormat.getInstance().format(weeklyExpenditure)));
                    //display spent this string
                    mTVSpentThis.setText(getString(R.string.spent_this, getString(R.string.week)));

                    //prepare texts for from and to date
                    fromDate = simpleDateFormat.format(mFromDate);
                    toDate = simpleDateFormat.format(mToDate);
                    //display from and to Date
                    mTVDateFrom.setText(fromDate);
                    mTVDateTo.setText(toDate);
                    break;
                case MONTHLY_REPORT_CODE:
                    recolorReportButtons();
                    mBMonthReport.setTextColor(getResources().getColor(R.color.colorAccent));
                    // Calendar.MONTH is zero-based, and the lab receives that value unchanged.
                    Bundle monthlyReport = mExpenseReportLab.getMonthlyReport(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR));
                    float monthlyExpenditure = monthlyReport.getFloat("total_expenditure");
                    mFromDate = (Date) monthlyReport.getSerializable("from");
                    mToDate = (Date) monthlyReport.getSerializable("to");
                    // Earlier months come from the same zero-based month and year. This list never
                    // grows on scroll, since load-more is weekly only.
                    mPreviousReportList = mExpenseReportLab.getMultipleMonthsReport(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR), DEFAULT_PREVIOUS_REPORT_SIZE);
                    refreshPreviousReportRecyclerViewData();

                    refreshExpenseChart(monthlyExpenditure, mFromDate, mToDate);

                    //display duration number as month string
                    r_duration_number = getString(R.string.month_no, mCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
                    mTVDurationNumber.setText(r_duration_number);
                    //display expense total
                    expenseTotal = currency.getSymbol();
                    mTVExpenseTotal.setText(getString(R.string.total_expense_f_main, expenseTotal, NumberFormat.getInstance().format(monthlyExpenditure)));
                    //display spent this string
                    mTVSpentThis.setText(getString(R.string.spent_this, getString(R.string.month)));
                    //prepare texts for from and to date
                    fromDate = simpleDateFormat.format(mFromDate);
                    toDate = simpleDateFormat.format(mToDate);
                    //display from and to Date
                    mTVDateFrom.setText(fromDate);
                    mTVDateTo.setText(toDate);
                    break;
                case YEARLY_REPORT_CODE:
                    recolorReportButtons();
                    mBYearReport.setTextColor(getResources().getColor(R.color.colorAccent));
                    // Only the year is passed; mCalendar's week and month fields have no effect on
                    // this report.
                    Bundle yearlyReport = mExpenseReportLab.getYearlyReport(mCalendar.get(Calendar.YEAR));
                    float yearlyExpenditure = yearlyReport.getFloat("total_expenditure");
                    mFromDate = (Date) yearlyReport.getSerializable("from");
                    mToDate = (Date) yearlyReport.getSerializable("to");
                    mPreviousReportList = mExpenseReportLab.getMultipleYearsReport(mCalendar.get(Calendar.YEAR), DEFAULT_PREVIOUS_REPORT_SIZE);
                    refreshPreviousReportRecyclerViewData();

                    refreshExpenseChart(yearlyExpenditure, mFromDate, mToDate);

                    //display duration number as year
                    r_duration_number = getString(R.string.year_no, mCalendar.get(Calendar.YEAR));
                    mTVDurationNumber.setText(r_duration_number);
                    //display expense total
                    expenseTotal = currency.getSymbol();
                    mTVExpenseTotal.setText(getString(R.string.total_expense_f_main, expenseTotal, NumberFormat.getInstance().format(yearlyExpenditure)));
                    //display spent this string
                    mTVSpentThis.setText(getString(R.string.spent_this, getString(R.string.year)));
                    //prepare texts for from and to date
                    fromDate = simpleDateFormat.format(mFromDate);
                    toDate = simpleDateFormat.format(mToDate);
                    //display from and to Date
                    mTVDateFrom.setText(fromDate);
                    mTVDateTo.setText(toDate);
                    break;
                case CUSTOM_REPORT_CODE:
                    recolorReportButtons();
                    mBCustomReport.setTextColor(getResources().getColor(R.color.colorAccent));
                    // No report bundle exists for a custom range. The total is summed straight
                    // over the dates the dialog stored in mFromDate and mToDate.
                    float customExpenditure = mExpenseLab.getTotalExpenditure(mFromDate, mToDate);
                    // A null list makes the strip show zero items. The weekly check in the scroll
                    // listener keeps load-more from reading it.
                    mPreviousReportList = null;
                    refreshPreviousReportRecyclerViewData();

                    refreshExpenseChart(customExpenditure, mFromDate, mToDate);

                    //no duration number for a custom report
                    r_duration_number = "";
                    // Custom ranges have no week, month or year number, so the label is cleared
                    // instead of left with the previous report's value.
                    mTVDurationNumber.setText(r_duration_number);
                    //display expense total
                    expenseTotal = currency.getSymbol();
                    mTVExpenseTotal.setText(getString(R.string.total_expense_f_main, expenseTotal, NumberFormat.getInstance().format(customExpenditure)));
                    //display spent this string
                    mTVSpentThis.setText(getString(R.string.spent_this_duration));
                    //prepare texts for from and to date
                    fromDate = simpleDateFormat.format(mFromDate);
                    toDate = simpleDateFormat.format(mToDate);
                    //display from and to Date
                    mTVDateFrom.setText(fromDate);
                    mTVDateTo.setText(toDate);
                    break;
            }
            // Loading after the switch lets every branch share one query over the dates it just
            // set.
            mExpenseList = mExpenseLab.getExpenseBetween(mFromDate, mToDate);
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Outside the try, so the list or the no-record image still updates after a failure, using
        // whatever mExpenseList held before.
        refreshExpenseRecyclerViewData();
    }

    /**
     * Builds one slice for each category from getSubCategories(Category.MAIN_SUPER_CATEGORY_ID),
     * sized by its whole-number share of totalExpenditure. If that call returns null or an empty
     * list, the chart keeps whatever it showed before.
     */
    private void refreshExpenseChart(float totalExpenditure, Date fromDate, Date toDate) {
        // Each slice's value is the category's whole-number percent of the total, and the pie
        // scales the values against each other. Truncating first means a category at 1% or less
        // gets no slice: with a total of 200, a category at 3 is 1.5% and becomes 1 (dropped),
        // while one at 5 is 2.5% and becomes 2 (kept).
        List<Category> vSubCategory = mCategoryLab.getSubCategories(Category.MAIN_SUPER_CATEGORY_ID);
        if (vSubCategory != null && vSubCategory.size() > 0){
            try {
                List<SliceValue> vSliceList = new ArrayList<>();
                // Moves on with the category position, not with the number of slices, which ties
                // each colour to the list order.
                int mColorIndex = 0;
                //iterate through all sub categories to get expenditure for each category
                for (Category category : vSubCategory) {
                    float expenditureForCategory = mExpenseLab.getTotalExpenditureForCategory(fromDate, toDate, category.getID());
                    //percentage of total expenditure
                    float expenditurePercentage = 100 * expenditureForCategory/totalExpenditure;
                    int expenditurePercent = (int) expenditurePercentage;
                    if (expenditurePercent > 1){
                        //add it to slice list
                        SliceValue sliceValue = new SliceValue(expenditurePercent, CHART_COLORS[mColorIndex]);
                        // The label shows the category name and its amount in the shortened K or M
                        // form.
                        sliceValue.setLabel(category.getName() + ", " + convertPriceForDisplay(expenditureForCategory));
                        vSliceList.add(sliceValue);
                    }
                    mColorIndex++;
                }

                // When no category passes the threshold, the chart's data is cleared and the chart
                // is hidden. A later period with slices makes it visible again.
                if(vSliceList.size()==0){
                    mExpenseChart.setPieChartData(null);
                    mExpenseChart.setVisibility(View.GONE);
                }
                else{
                    //create PieChartData
                    PieChartData pieChartData = new PieChartData(vSliceList);
                    //show labels on slices
                    pieChartData.setHasLabels(true);
                    //make label to be shown outside
                    pieChartData.setHasLabelsOutside(true);
                    mExpenseChart.setPieChartData(pieChartData);
                    mExpenseChart.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e){
                // On any failure the chart is hidden but keeps its last data, which is replaced on
                // the next successful build.
                e.printStackTrace();
                mExpenseChart.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every report button goes back to the default colour. Each updateViews branch then turns its
     * own button to the accent colour, so only the active button stays highlighted.
     */
    private void recolorReportButtons() {
        mBWeekReport.setTextColor(getActivity().getResources().getColor(R.color.defaultReportButtonColorFMainExpense));
        mBMonthReport.setTextColor(getActivity().getResources().getColor(R.color.defaultReportButtonColorFMainExpense));
        mBYearReport.setTextColor(getActivity().getResources().getColor(R.color.defaultReportButtonColorFMainExpense));
        mBCustomReport.setTextColor(getActivity().getResources().getColor(R.color.defaultReportButtonColorFMainExpense));
    }

    /**
     * A null list hides both lists and shows the no-record image. Any non-null list, even an empty
     * one, hides the image and fills whichever list the toggles left visible. After a null, both
     * lists are GONE, so the next non-null list lands in the expense list branch.
     */
    private void refreshExpenseRecyclerViewData() {
        if(mExpenseList !=null) {
            mIVNoRecordFound.setVisibility(View.GONE);
            if (mRVCatReport.getVisibility()==View.VISIBLE){
                //show category report in recycler view
                mIBExpenseList.setColorFilter(getResources().getColor(R.color.defaultReportButtonColorFMainExpense));
                mIBCategoryReport.setColorFilter(getResources().getColor(R.color.colorAccent));
                // Adapters are made on first use and only notified afterwards. The category
                // adapter reads its sub-categories once, in its constructor, so a notify rebinds
                // rows with totals for the current dates but does not reload the categories.
                if (mRVCatReport.getAdapter() == null) {
                    mRVCatReport.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRVCatReport.setAdapter(new AdapterRVCategoryReportList());
                } else {
                    mRVCatReport.getAdapter().notifyDataSetChanged();
                }
            }
            else {
                //make recycler view visible
                mRVExpenseList.setVisibility(View.VISIBLE);
                //show expense list in recycler view
                mIBCategoryReport.setColorFilter(getResources().getColor(R.color.defaultReportButtonColorFMainExpense));
                mIBExpenseList.setColorFilter(getResources().getColor(R.color.colorAccent));
                // The expense adapter reads mExpenseList directly on each bind, so replacing the
                // field and notifying is enough to show a new period.
                if (mRVExpenseList.getAdapter() == null) {
                    mRVExpenseList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRVExpenseList.setAdapter(new AdapterRVExpenseList());

                } else {
                    mRVExpenseList.getAdapter().notifyDataSetChanged();
                }

            }
        }
        else{
            mIVNoRecordFound.setVisibility(View.VISIBLE);
            mRVCatReport.setVisibility(View.GONE);
            mRVExpenseList.setVisibility(View.GONE);
        }
    }

    /**
     * The previous-report adapter also reads the field on every call. updateViews can replace
     * mPreviousReportList with a new list, or null, and just call this.
     */
    private void refreshPreviousReportRecyclerViewData(){
        if (mRVPreviousReport.getAdapter() == null){
            mRVPreviousReport.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mRVPreviousReport.setAdapter(new AdapterRVPreviousReport());
        }
        else {
            mRVPreviousReport.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens another period of the current kind. It sets YEAR, then the week, or day 1 and the
     * month, in the same order as onCreate; a yearly report only changes YEAR. updateViews also
     * refreshes both lists itself.
     */
    private void updateAllData(int reportCode, int reportNumberOfYear, int year) {
        mReportCode = reportCode;
        mCalendar.set(Calendar.YEAR, year);
        if (mReportCode==WEEKLY_REPORT_CODE){
            mCalendar.set(Calendar.WEEK_OF_YEAR, reportNumberOfYear);
        }
        else if (mReportCode==MONTHLY_REPORT_CODE){
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCalendar.set(Calendar.MONTH, reportNumberOfYear);
        }
        refreshPreviousReportRecyclerViewData();
        updateViews();
        refreshExpenseRecyclerViewData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog delivers its result here through its target fragment. A non-OK result or
        // missing data shows the cancel text as a toast and changes no state.
        switch (requestCode){
            case SELECT_CUSTOM_DATES_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data!=null){
                    mFromDate = DialogFromAndToDatePicker.getFROMDateFromIntent(data);
                    mToDate = DialogFromAndToDatePicker.getTODateFromIntent(data);
                    mReportCode = CUSTOM_REPORT_CODE;
                    //update views with new from and to date
                    updateViews();
                }
                else{
                    Toast.makeText(getActivity(), getString(R.string.cancel_button), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /********************************************************************PREVIOUS REPORT RECYCLER VIEW RELATED CODE******************************************************************/
    private class AdapterRVPreviousReport extends RecyclerView.Adapter<ViewHolderRVPreviousReport>{

        @Override
        public ViewHolderRVPreviousReport onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_previous_report, parent, false);
            ViewHolderRVPreviousReport vViewHolderRVPreviousReport = new ViewHolderRVPreviousReport(view);
            return vViewHolderRVPreviousReport;
        }

        @Override
        public void onBindViewHolder(ViewHolderRVPreviousReport holder, int position) {
            // Holders bind by position from the shared field, which updateViews and the scroll
            // listener replace or extend.
            holder.bindDataToView(mPreviousReportList.get(position));
        }

        @Override
        public int getItemCount() {
            // Null stands for the custom report, which has no earlier periods.
            if (mPreviousReportList ==null){
                return 0;
            }
            else {
                return mPreviousReportList.size();
            }
        }
    }

    /**
     * Stores the number and year of the bundle it last showed, so a tap can reopen that period.
     */
    private class ViewHolderRVPreviousReport extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tvHeading;
        TextView tvSubHeading;
        TextView tvTotalExpenditure;
        Calendar viewHolderCalendar;
        int vReportNumber;
        int vReportYear;

        public ViewHolderRVPreviousReport(View itemView) {
            super(itemView);
            tvHeading = itemView.findViewById(R.id.TV_heading_l_item_prev_report);
            tvSubHeading = itemView.findViewById(R.id.TV_sub_heading_l_item_prev_report);
            tvTotalExpenditure = itemView.findViewById(R.id.TV_total_l_item_prev_report);
            // Each holder has its own calendar, reused across binds. Fields not set in a bind keep
            // their values from the current time or from the previous bind.
            viewHolderCalendar = Calendar.getInstance();
            itemView.setOnClickListener(this);
        }

        public void bindDataToView(Bundle reportData){
            Currency currency = Currency.getInstance(Locale.getDefault());
            // Switches on the fragment's current code, not on anything in the bundle. The bundles
            // must therefore be of the kind mReportCode names, which updateViews ensures by
            // replacing the list in the same pass.
            switch (mReportCode){
                case WEEKLY_REPORT_CODE:
                    vReportNumber = reportData.getInt("number");
                    vReportYear = reportData.getInt("year");
                    float weeklyExpenditure = reportData.getFloat("total_expenditure");

                    // YEAR is set before WEEK_OF_YEAR, then the sub-heading shows the month and
                    // two-digit year of the resulting date in the "MMM ,yy" pattern.
                    viewHolderCalendar.set(Calendar.YEAR, vReportYear);
                    viewHolderCalendar.set(Calendar.WEEK_OF_YEAR, vReportNumber);

                    //set view parameters according to data
                    tvHeading.setText(getString(R.string.week_no, vReportNumber));
                    tvSubHeading.setVisibility(View.VISIBLE);
                    tvSubHeading.setText(new SimpleDateFormat("MMM ,yy", Locale.getDefault()).format(viewHolderCalendar.getTime()));
                    tvTotalExpenditure.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), convertPriceForDisplay(weeklyExpenditure)));
                    break;

                case MONTHLY_REPORT_CODE:
                    vReportNumber  = reportData.getInt("number");
                    vReportYear = reportData.getInt("year");
                    float monthlyExpenditure = reportData.getFloat("total_expenditure");

                    viewHolderCalendar.set(Calendar.YEAR, vReportYear);
                    // Day 1 goes in before the month, for the same rollover reason as in onCreate.
                    viewHolderCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    viewHolderCalendar.set(Calendar.MONTH, vReportNumber);

                    //set view parameters according to data
                    tvHeading.setText(viewHolderCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
                    tvSubHeading.setVisibility(View.VISIBLE);
                    tvSubHeading.setText(String.valueOf(viewHolderCalendar.get(Calendar.YEAR)));
                    tvTotalExpenditure.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), convertPriceForDisplay(monthlyExpenditure)));
                    break;

                case YEARLY_REPORT_CODE:
                    // vReportNumber is left as it was, since updateAllData ignores the number for
                    // yearly reports.
                    vReportYear = reportData.getInt("year");
                    float yearlyExpenditure = reportData.getFloat("total_expenditure");

                    viewHolderCalendar.set(Calendar.YEAR, vReportYear);

                    //set view parameters according to data
                    tvHeading.setText(String.valueOf(viewHolderCalendar.get(Calendar.YEAR)));
                    // Hidden for years only. The weekly and monthly branches set it visible again
                    // because holders are reused.
                    tvSubHeading.setVisibility(View.GONE);
                    tvTotalExpenditure.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), convertPriceForDisplay(yearlyExpenditure)));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            //load this report which was previously seen
            updateAllData(mReportCode, vReportNumber, vReportYear);
        }
    }
    /********************************************************************EXPENSE LIST RECYCLER VIEW RELATED CODE******************************************************************/
    private class AdapterRVExpenseList extends RecyclerView.Adapter<ViewHolderRVExpenseList>{

        @Override
        public ViewHolderRVExpenseList onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_expense, parent, false);
            ViewHolderRVExpenseList vViewHolderRVExpenseList = new ViewHolderRVExpenseList(view);
            return vViewHolderRVExpenseList;
        }

        @Override
        public void onBindViewHolder(ViewHolderRVExpenseList holder, int position) {
            // Rows bind straight from mExpenseList, which updateViews replaces with each new
            // period's query.
            holder.bindDataToView(mExpenseList.get(position));
        }

        @Override
        public int getItemCount() {
            if (mExpenseList ==null){
                return 0;
            }
            else {
                return mExpenseList.size();
            }
        }
    }

    /**
     * Keeps the bound expense so a tap can open it by its unique ID.
     */
    private class ViewHolderRVExpenseList extends RecyclerView.ViewHolder implements View.OnClickListener{
        Expense vExpense;
        TextView expenseName;
        TextView expenseDate;
        TextView expenseQuantity;
        TextView expensePrice;
        public ViewHolderRVExpenseList(View itemView) {
            super(itemView);
            expenseName = itemView.findViewById(R.id.TV_expense_name_l_item_expense);
            expenseDate = itemView.findViewById(R.id.TV_expense_date_l_item_expense);
            expenseQuantity = itemView.findViewById(R.id.TV_expense_quantity_l_item_expense);
            expensePrice = itemView.findViewById(R.id.TV_expense_price_l_item_expense);
            itemView.setOnClickListener(this);
        }

        public void bindDataToView(Expense vExpense) {
            this.vExpense = vExpense;
            expenseName.setText(vExpense.getName());
            Calendar vDate = Calendar.getInstance();
            vDate.setTime(vExpense.getDateOfExpense());
            // Built by hand: day without zero padding, short month name in the default locale,
            // then the full year.
            String date =  vDate.get(Calendar.DAY_OF_MONTH) + " "
                    + vDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
                    + " " + vDate.get(Calendar.YEAR);
            expenseDate.setText(date);
            // Quantity is followed by its unit type, with a space between them.
            expenseQuantity.setText(vExpense.getQuantity() + " " + vExpense.getQuantityType());
            // Uses the expense's own currency symbol, while the period totals use the default
            // locale's.
            expensePrice.setText(getString(R.string.total_expense_f_main, vExpense.getCurrency().getSymbol(), convertPriceForDisplay(vExpense.getPrice())));
        }

        @Override
        public void onClick(View view) {
            //Open expense in edit mode
            Intent intent = ActivityExpense.createIntentForUpdate(getActivity(), vExpense.getUniqueID());
            startActivity(intent);
        }
    }
    /********************************************************************CATEGORY REPORT RECYCLER VIEW RELATED CODE******************************************************************/
    private class AdapterRVCategoryReportList extends RecyclerView.Adapter<ViewHolderRVCategoryReportList>{

        /**
         * Top-level categories under the main super category, loaded once when the adapter is
         * built. A null list counts as zero rows.
         */
        List<Category> aSubCategoryList;
        public AdapterRVCategoryReportList() {
            aSubCategoryList = mCategoryLab.getSubCategories(Category.MAIN_SUPER_CATEGORY_ID);
        }

        @Override
        public ViewHolderRVCategoryReportList onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.ist_item_rv_cat_report_f_main_expense, parent, false);
            ViewHolderRVCategoryReportList vViewHolderRVCategoryReportList = new ViewHolderRVCategoryReportList(view);

            return vViewHolderRVCategoryReportList;
        }

        @Override
        public void onBindViewHolder(ViewHolderRVCategoryReportList holder, int position) {
            // Each row works out its own total in its holder's bind, so a notify is enough to
            // recompute totals for new dates.
            holder.bindDataToView(aSubCategoryList.get(position));
        }

        @Override
        public int getItemCount() {
            if (aSubCategoryList ==null){
                return 0;
            }
            return aSubCategoryList.size();
        }
    }

    private class ViewHolderRVCategoryReportList extends RecyclerView.ViewHolder{
        Category vSubCategory;
        TextView mTVSubCatName;
        RecyclerView mRVSubSubCategories;

        public ViewHolderRVCategoryReportList(View itemView) {
            super(itemView);

            // The name view shows the category name, currency symbol and shortened total through
            // one formatted string.
            mTVSubCatName = itemView.findViewById(R.id.TV_sub_cat_total_li_cat_report);
            mRVSubSubCategories = itemView.findViewById(R.id.RV_sub_list_item_f_main_expense);
            // The layout manager is set once per holder, while the adapter below is replaced on
            // every bind.
            mRVSubSubCategories.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        }

        public void bindDataToView(Category vSubCategory) {
            this.vSubCategory = vSubCategory;
            try{
                // The total for this category over the shared dates decides the row's visibility.
                // Zero, a negative total or any exception sets the row to GONE.
                float totalExpenditure = mExpenseLab.getTotalExpenditureForCategory(mFromDate, mToDate, vSubCategory.getID());
                Currency currency = Currency.getInstance(Locale.getDefault());
                if (totalExpenditure>0){
                    // Must be set back to visible explicitly, since a reused holder may have been
                    // hidden for another category.
                    itemView.setVisibility(View.VISIBLE);
                    mTVSubCatName.setText(getString(R.string.categoryTotal, this.vSubCategory.getName(), currency.getSymbol(), convertPriceForDisplay(totalExpenditure)));
                    // A new adapter on each bind loads this category's children, so a reused
                    // holder never shows another category's children.
                    mRVSubSubCategories.setAdapter(new AdapterSubSubCategories(this.vSubCategory));
                }
                else {
                    //No expenditure for this sub category so hide this view
                    itemView.setVisibility(View.GONE);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                itemView.setVisibility(View.GONE);
            }
        }
    }

    private class AdapterSubSubCategories extends RecyclerView.Adapter<ViewHolderSubSubCategories>{
        List<Category> aSubSubCategories;
        public AdapterSubSubCategories(Category subCategory) {
            // Child categories of the given category, loaded once. A null list counts as zero
            // rows.
            aSubSubCategories = mCategoryLab.getSubCategories(subCategory.getID());
        }

        @Override
        public ViewHolderSubSubCategories onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sub_sub_li_cat_reportf_main_expense, parent, false);
            ViewHolderSubSubCategories vHolderSubSubCategories = new ViewHolderSubSubCategories(view);
            return vHolderSubSubCategories;
        }

        @Override
        public void onBindViewHolder(ViewHolderSubSubCategories holder, int position) {
            // Binding is per child. Each child's total is computed when its row appears, using the
            // fragment's dates at that moment.
            holder.bindDataToView(aSubSubCategories.get(position));
        }

        @Override
        public int getItemCount() {
            if (aSubSubCategories == null){
                return 0;
            }
            return aSubSubCategories.size();
        }
    }

    private class ViewHolderSubSubCategories extends RecyclerView.ViewHolder{
        TextView mTVSubSubCatTotal;
        TextView mTVSubSubCatName;
        TextView mTVSubSubCatLetter;

        public ViewHolderSubSubCategories(View itemView) {
            super(itemView);
            mTVSubSubCatLetter = itemView.findViewById(R.id.TV_letter_sub_sub_item);
            mTVSubSubCatName = itemView.findViewById(R.id.TV_Sub_sub_cat_name);
            mTVSubSubCatTotal = itemView.findViewById(R.id.TV_Sub_sub_cat_total);
        }

        public void bindDataToView(Category vSubSubCategory) {
            try {
                // The letter badge is the first character of the name. An empty name makes charAt
                // throw, and the catch then hides the row.
                float totalExpenditure = mExpenseLab.getTotalExpenditureForCategory(mFromDate, mToDate, vSubSubCategory.getID());
                mTVSubSubCatLetter.setText(vSubSubCategory.getName().charAt(0) + "");
                mTVSubSubCatName.setText(vSubSubCategory.getName());
                Currency currency = Currency.getInstance(Locale.getDefault());
                mTVSubSubCatTotal.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), convertPriceForDisplay(totalExpenditure)));
                // A reused row may have been hidden by an earlier failure.
                itemView.setVisibility(View.VISIBLE);
            }
            catch (Exception e){
                e.printStackTrace();
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /******************************************************************************GLOBAL METHODS***********************************************************************************/
    //shortens large amounts to one decimal with an M or K suffix
    public static String convertPriceForDisplay(float amount){
        // Values from a million up become millions, values from a thousand up become thousands,
        // and anything smaller uses Float's own text. Example: 1,234,567 / 1,000,000 × 10 = 12.34,
        // which truncates to 12 and prints "1.2M".
        String vAmountS;
        if (amount >= 1000000){
            // The int cast truncates toward zero, so amounts never round up: 1,999,999 shows as
            // "1.9M", not "2.0M".
            int finalP = (int) ((amount / 1000000)*10);
            vAmountS = (finalP/10f) + "M";
        }
        else if (amount < 1000000 && amount >= 1000){
            // Same truncation for thousands: 1999 gives 1.999 × 10 = 19.99, which becomes 19 and
            // then "1.9K".
            int finalP = (int) ((amount / 1000)*10);
            vAmountS = (finalP/10f) + "K";
        }
        else {
            // Float's default text keeps a decimal point, so 12 prints as "12.0". Negative amounts
            // always fall through to this branch unshortened.
            vAmountS = "" + amount;
        }
        return vAmountS;
    }
}
