/*
 * Shows the earnings for one period, which is a week, a month, a year or a custom date range, as a
 * total, a pie chart of top-level categories, a horizontal strip of earlier periods, and either a
 * list of the earnings or a breakdown by category. The period is held in mReportCode and
 * mCalendar. updateViews turns these into mFromDate and mToDate by asking EarningsReportLab for
 * the period's bundle, then fills every view from that range. The report buttons change only the
 * code, while a tap on an earlier-period row also moves the calendar through updateAllData. A
 * custom range comes back from the date-picker dialog through onActivityResult. The adapters and
 * view holders read the shared fields (mReportCode, mFromDate, mToDate, mPreviousReportList,
 * mEarningsList) each time they bind, so those fields must be updated before the adapters are
 * notified.
 */
package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
 * The instance is retained across configuration changes, so the labs, calendar and report code
 * survive rotation while onCreateView finds the views again.
 */
public class FragmentMainEarnings extends VisibleFragment {

/*------------------------------CONSTANTS-----------------------------------------------------------------------------------------------------*/

    private static final String REPORT_CODE_FRAGMENT_ARGUMENT = "report_code";
    /**
     * Argument keys written together by createNewInstance(int, int, int) and read back in
     * onCreate.
     */
    private static final String REPORT_NUMBER_FRAGMENT_ARGUMENT = "report_number";
    private static final String REPORT_YEAR_FRAGMENT_ARGUMENT = "report_year";
    private static final String CUSTOM_DATE_DIALOG_FRAGMENT_KEY = "com.belvozo.appik.mehangai.DIALOG_FROM_AND_TO_DATE_PICKER_FRAGMENT_KEY";
    private static final String LOG_TAG = "MAIN EARNINGS";

    /**
     * How many earlier periods are fetched in each batch, both for the first fill of the strip and
     * each time the weekly strip is scrolled to its end.
     */
    private static final int DEFAULT_PREVIOUS_REPORT_SIZE = 10;

    /**
     * Report codes pick the branch in updateViews and the row layout in
     * ViewHolderRVPreviousReport.bindDataToView. The custom code is set only after the date picker
     * returns a range.
     */
    private static final int CUSTOM_REPORT_CODE = 4;
    private static final int WEEKLY_REPORT_CODE = 1;
    private static final int MONTHLY_REPORT_CODE = 2;
    private static final int YEARLY_REPORT_CODE = 3;
    /**
     * Must equal the request code passed to setTargetFragment in the custom-report listener, which
     * is the literal 1, or onActivityResult ignores the picked range.
     */
    private static final int SELECT_CUSTOM_DATES_REQUEST_CODE = 1;

    /**
     * Ten chart colours, indexed by the category's position in the list returned by
     * getSubCategories(EarningsCategory.MAIN_SUPER_CATEGORY_ID).
     */
    private static final int[] CHART_COLORS = {Color.parseColor("#ffa4a2"),
            Color.parseColor("#ba68c8"),
            Color.parseColor("#7986cb"),
            Color.parseColor("#64b5f6"),
            Color.parseColor("#4db6ac"),
            Color.parseColor("#81c784"),
            Color.parseColor("#dce775"),
            Color.parseColor("#ffd54f"),
            Color.parseColor("#90a4ae"),
            Color.parseColor("#a1887f")};
    /*----------------------------------VARIABLES-----------------------------------------------------------------------------------------------*/

    private RecyclerView mRVEarningsList, mRVCatReport, mRVPreviousReportList;
    private TextView mTVDateFrom, mTVDateTo, mTVEarningsTotal, mTVDurationNumber, mTVEarnedThis;
    private Button mBWeekReport, mBMonthReport, mBYearReport, mBCustomReport;
    private ImageView mIVNoRecordFound;
    private ImageButton mIBCategoryListView, mIBEarningsListView;
    private PieChartView mEarningsChart;

    /**
     * Holds the period being shown: YEAR, plus WEEK_OF_YEAR for weekly reports or MONTH for
     * monthly ones. Yearly reports read only YEAR.
     */
    private Calendar mCalendar;
    /**
     * Bounds of the shown period. Weekly, monthly and yearly reports take them from the report
     * bundle, and custom reports take them from the picker. The chart, the earnings query and the
     * category rows all read them.
     */
    private Date mFromDate, mToDate;
    private int mReportCode;

    /**
     * One bundle per earlier period, with keys "number", "year" and "total_earnings". It is set to
     * null in custom mode, which leaves the strip empty.
     */
    private List<Bundle> mPreviousReportList;
    /**
     * Earnings inside mFromDate..mToDate. Null shows the no-record image, while an empty but
     * non-null list still shows the lists.
     */
    List<Earnings> mEarningsList;

    private EarningsLab mEarningsLab;
    private EarningsCategoryLab mCategoryLab;
    private EarningsReportLab mEarningsReportLab;

/*-----------------------------------METHODS--------------------------------------------------------------------------------------------------*/

    public static android.support.v4.app.Fragment createNewInstance() {
        return new FragmentMainEarnings();
    }

    /**
     * For monthly reports, report_number is a Calendar.MONTH value, which counts from zero,
     * because onCreate passes it to set(Calendar.MONTH). For weekly reports it is a WEEK_OF_YEAR
     * number. Yearly reports ignore it.
     */
    public static android.support.v4.app.Fragment createNewInstance(int report_code, int report_number, int report_year) {
        Bundle args = new Bundle();
        args.putInt(REPORT_CODE_FRAGMENT_ARGUMENT, report_code);
        args.putInt(REPORT_NUMBER_FRAGMENT_ARGUMENT, report_number);
        args.putInt(REPORT_YEAR_FRAGMENT_ARGUMENT, report_year);
        android.support.v4.app.Fragment fragment = new FragmentMainEarnings();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the labs, mCalendar and mReportCode alive when the activity is re-created. Only
        // the views are rebuilt, in onCreateView.
        setRetainInstance(true);

        mEarningsLab = new EarningsLab(getActivity());
        mEarningsReportLab = new EarningsReportLab(getActivity());
        mCategoryLab = new EarningsCategoryLab(getActivity());
        mCalendar = Calendar.getInstance();
        // Monthly is the default without arguments. With arguments, a missing code falls back to
        // weekly instead.
        mReportCode = MONTHLY_REPORT_CODE;
        if (getArguments() != null) {
            mReportCode = getArguments().getInt(REPORT_CODE_FRAGMENT_ARGUMENT, WEEKLY_REPORT_CODE);
            int intReportNumber = getArguments().getInt(REPORT_NUMBER_FRAGMENT_ARGUMENT);
            int intReportYear = getArguments().getInt(REPORT_YEAR_FRAGMENT_ARGUMENT);

            // Only YEAR is set for yearly reports, so the other calendar fields keep the current
            // date's values.
            mCalendar.set(Calendar.YEAR, intReportYear);
            if (mReportCode == WEEKLY_REPORT_CODE) {
                mCalendar.set(Calendar.WEEK_OF_YEAR, intReportNumber);
            } else if (mReportCode == MONTHLY_REPORT_CODE) {
                // The day is set to 1 before the month so that a lenient Calendar cannot roll
                // over. For example, if today is the 31st and MONTH is set to February first, the
                // 31st of February rolls into March. Setting day 1 first gives the 1st of
                // February.
                mCalendar.set(Calendar.DAY_OF_MONTH, 1);
                mCalendar.set(Calendar.MONTH, intReportNumber);
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume picks up changes made elsewhere, such as an earning edited in
        // ActivityEarnings after a tap on a list row.
        updateViews();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_earnings, container, false);

        mRVEarningsList = (RecyclerView) v.findViewById(R.id.RV_expense_list_f_main);
        mRVEarningsList.setNestedScrollingEnabled(false);

        mRVPreviousReportList = (RecyclerView) v.findViewById(R.id.RV_previous_report_f_main_earnings);

        // Pages more earlier weeks into the strip as the user scrolls it. Only weekly mode loads
        // more, so the monthly and yearly strips stay at one batch.
        mRVPreviousReportList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // The cast relies on refreshPreviousReportRecyclerViewData having installed a
                // LinearLayoutManager before any scroll can happen.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int totalNumberOfItemsCurrentlyDisplayed = layoutManager.getChildCount();
                int index = layoutManager.findFirstVisibleItemPosition();
                int totalNumberOfItemsInDataSet = layoutManager.getItemCount();

                super.onScrolled(recyclerView, dx, dy);

                Log.d(LOG_TAG, "X=" + dx + "..." + "getChildCount()=" + layoutManager.getChildCount() + "..." + "findFirstVisibleItemPosition()=" + layoutManager.findFirstVisibleItemPosition() + "..." + "getItemCount()" + "=" + layoutManager.getItemCount() + "..." + "");

                // Reached the end of the weekly list: load further previous weeks
                if ((index + totalNumberOfItemsCurrentlyDisplayed >= totalNumberOfItemsInDataSet) && mReportCode == WEEKLY_REPORT_CODE) {
                    // The end is reached when the first visible position plus the visible children
                    // covers every item. For example, first visible 7 with 3 children and 10 items
                    // gives 10 >= 10. The last bundle's week and year are then the point from
                    // which the next batch is counted back.
                    Bundle previousReport = mPreviousReportList.get(mPreviousReportList.size() - 1);
                    int lastReportNumber = previousReport.getInt("number");
                    int lastReportYear = previousReport.getInt("year");
                    try {
                        // On failure, the stack trace is printed and the list stays as it was, so
                        // the same end position will try again on the next scroll.
                        mPreviousReportList.addAll(mEarningsReportLab.getPreviousWeeksReport(lastReportNumber, lastReportYear, DEFAULT_PREVIOUS_REPORT_SIZE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // RecyclerView rejects adapter changes made inside a scroll callback, so the
                    // refresh is posted to run after this callback returns.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshPreviousReportRecyclerViewData();
                        }
                    });

                }
            }
        });

        // Sets up the horizontal layout manager and adapter early, when mPreviousReportList may
        // still be null. In that case the adapter reports zero items until updateViews fills the
        // list.
        refreshPreviousReportRecyclerViewData();

        mTVEarnedThis = (TextView) v.findViewById(R.id.TV_earned_this_f_main);
        mTVDateFrom = (TextView) v.findViewById(R.id.TV_date_from_f_main);
        mTVDateTo = (TextView) v.findViewById(R.id.TV_date_to_f_main);
        mTVEarningsTotal = (TextView) v.findViewById(R.id.TV_total_expense_f_main);
        mTVDurationNumber = (TextView) v.findViewById(R.id.TV_duration_number_f_main);

        mIVNoRecordFound = (ImageView) v.findViewById(R.id.IV_no_record_f_main_expense);

        mRVCatReport = (RecyclerView) v.findViewById(R.id.RV_cat_report_f_main_expense);
        mRVCatReport.setNestedScrollingEnabled(false);

        mBWeekReport = (Button) v.findViewById(R.id.B_week_report_f_main);
        // Each report button only changes the code and redraws from mCalendar as it stands.
        // Switching from weekly to monthly therefore shows the month that holds the calendar's
        // current date.
        mBWeekReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReportCode = WEEKLY_REPORT_CODE;
                updateViews();
            }
        });

        mBMonthReport = (Button) v.findViewById(R.id.B_month_report_f_main);
        mBMonthReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReportCode = MONTHLY_REPORT_CODE;
                updateViews();
            }
        });

        mBYearReport = (Button) v.findViewById(R.id.B_year_report_f_main);
        mBYearReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReportCode = YEARLY_REPORT_CODE;
                updateViews();
            }
        });

        mBCustomReport = (Button) v.findViewById(R.id.B_custom_report_f_main);
        mBCustomReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets this fragment as its target with request code 1, so the picked
                // range arrives in onActivityResult.
                DialogFromAndToDatePicker dFromAndToDatePicker = (DialogFromAndToDatePicker) DialogFromAndToDatePicker.createNewInstance();
                dFromAndToDatePicker.setTargetFragment(FragmentMainEarnings.this, 1);
                dFromAndToDatePicker.show(getFragmentManager(), CUSTOM_DATE_DIALOG_FRAGMENT_KEY);
            }
        });

        mIBEarningsListView = (ImageButton) v.findViewById(R.id.IB_earnings_list_f_main);
        mIBEarningsListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is switched before the refresh because refreshExpenseRecyclerViewData
                // chooses which adapter to fill by checking whether the category list is visible.
                mRVCatReport.setVisibility(View.GONE);
                mRVEarningsList.setVisibility(View.VISIBLE);
                refreshExpenseRecyclerViewData();
            }
        });

        mIBCategoryListView = (ImageButton) v.findViewById(R.id.IB_category_report_f_main);
        mIBCategoryListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the category breakdown. The refresh then creates its adapter on first use
                // or rebinds it, so every row recomputes its total for the current range.
                mRVEarningsList.setVisibility(View.GONE);
                mRVCatReport.setVisibility(View.VISIBLE);
                refreshExpenseRecyclerViewData();
            }
        });

        mEarningsChart = (PieChartView) v.findViewById(R.id.PC_earnings_chart);

        // First draw of this view hierarchy. It runs only after every view field above has been
        // found, because updateViews writes to all of them.
        updateViews();
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Nothing extra is needed here, because the retained instance keeps its state and the
        // views are rebuilt by onCreateView.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Moves the report to the period of a tapped strip row. It sets the year, then the week or the
     * month, using the same day-before-month order as onCreate. It then redraws the strip, the
     * totals and the list. The number is ignored for yearly reports.
     */
    private void updateAllData(int report_code, int report_number, int report_year) {
        mReportCode = report_code;
        mCalendar.set(Calendar.YEAR, report_year);
        if (mReportCode == WEEKLY_REPORT_CODE) {
            mCalendar.set(Calendar.WEEK_OF_YEAR, report_number);
        } else if (mReportCode == MONTHLY_REPORT_CODE) {
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCalendar.set(Calendar.MONTH, report_number);
        }
        refreshPreviousReportRecyclerViewData();
        updateViews();
        refreshExpenseRecyclerViewData();
    }

    /**
     * Creates the strip's layout manager and adapter on first call and only notifies on later
     * calls, so scroll state and the adapter survive refreshes.
     */
    private void refreshPreviousReportRecyclerViewData() {
        if (mRVPreviousReportList.getAdapter() == null) {
            mRVPreviousReportList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mRVPreviousReportList.setAdapter(new AdapterRVPreviousReport());
        } else {
            mRVPreviousReportList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds every view for the current mReportCode and mCalendar. Each branch highlights its
     * button, derives the range and total, loads the earlier periods, draws the chart and fills
     * the texts. The earnings for the range are then loaded and both lists are refreshed.
     */
    private void updateViews() {
        Currency currency = Currency.getInstance(Locale.getDefault());
        float mEarningsTotal;
        Log.d("MehangaiFM", currency.getSymbol());

        // Dates are shown as a two-digit day, the short month name in the default locale, and a
        // two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
        try {
            switch (mReportCode) {

                case MONTHLY_REPORT_CODE:
                    // All buttons are first reset to the default colour, so exactly the selected
                    // one stays highlighted.
                    recolorReportButtons();
                    mBMonthReport.setTextColor(getResources().getColor(R.color.selectedReportButtonColorFMainEarnings));
                    // The month bundle supplies "total_earnings" and the "from" and "to" dates.
                    // These bounds are then used for the chart, the texts and the earnings query
                    // below.
                    Bundle monthReportBundle = mEarningsReportLab.getMonthlyReport(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR));
                    mEarningsTotal = monthReportBundle.getFloat("total_earnings");
                    mFromDate = (Date) monthReportBundle.getSerializable("from");
                    mToDate = (Date) monthReportBundle.getSerializable("to");
                    mPreviousReportList = mEarningsReportLab.getMultipleMonthsReport(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR), DEFAULT_PREVIOUS_REPORT_SIZE);
                    refreshExpenseChart(mEarningsTotal, mFromDate, mToDate);
                    mTVDurationNumber.setText(getString(R.string.month_no, mCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())));
                    mTVEarningsTotal.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), NumberFormat.getInstance().format(mEarningsTotal)));
                    mTVEarnedThis.setText(getString(R.string.earned_this, getString(R.string.month)));
                    mTVDateFrom.setText(sdf.format(mFromDate));
                    mTVDateTo.setText(sdf.format(mToDate));
                    break;

                case CUSTOM_REPORT_CODE:
                    recolorReportButtons();
                    mBCustomReport.setTextColor(getResources().getColor(R.color.selectedReportButtonColorFMainEarnings));
                    // A custom range has no report bundle, so the total comes straight from the
                    // earnings lab for the dates the picker set.
                    mEarningsTotal = mEarningsLab.getTotalEarnings(mFromDate, mToDate);
                    // Clearing the list and notifying at once empties the strip, because the
                    // adapter counts a null list as zero rows.
                    mPreviousReportList = null;
                    refreshPreviousReportRecyclerViewData();
                    refreshExpenseChart(mEarningsTotal, mFromDate, mToDate);
                    mTVDurationNumber.setText("");
                    mTVEarningsTotal.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), NumberFormat.getInstance().format(mEarningsTotal)));
                    mTVEarnedThis.setText(getString(R.string.earned_this_duration));
                    mTVDateFrom.setText(sdf.format(mFromDate));
                    mTVDateTo.setText(sdf.format(mToDate));
                    break;

                case WEEKLY_REPORT_CODE:
                    recolorReportButtons();
                    mBWeekReport.setTextColor(getResources().getColor(R.color.selectedReportButtonColorFMainEarnings));
                    // The week is paired with getWeekYear rather than YEAR, because days near a
                    // year boundary can belong to a week counted in the neighbouring year.
                    Bundle weekBundleReport = mEarningsReportLab.getWeekReport(mCalendar.get(Calendar.WEEK_OF_YEAR), mCalendar.getWeekYear());
                    mEarningsTotal = weekBundleReport.getFloat("total_earnings");
                    mFromDate = (Date) weekBundleReport.getSerializable("from");
                    mToDate = (Date) weekBundleReport.getSerializable("to");
                    mPreviousReportList = mEarningsReportLab.getMultipleWeeksReport(mCalendar.get(Calendar.WEEK_OF_YEAR), mCalendar.getWeekYear(), DEFAULT_PREVIOUS_REPORT_SIZE);
                    refreshExpenseChart(mEarningsTotal, mFromDate, mToDate);
                    mTVDurationNumber.setText(getString(R.string.week_no, mCalendar.get(Calendar.WEEK_OF_YEAR)));
                    mTVEarningsTotal.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), NumberFormat.getInstance().format(mEarningsTotal)));
                    mTVEarnedThis.setText(getString(R.string.earned_this, getString(R.string.week)));
                    mTVDateFrom.setText(sdf.format(mFromDate));
                    mTVDateTo.setText(sdf.format(mToDate));
                    break;
                case YEARLY_REPORT_CODE:
                    recolorReportButtons();
                    mBYearReport.setTextColor(getResources().getColor(R.color.selectedReportButtonColorFMainEarnings));
                    // Yearly reports read only YEAR, so the week and month fields of mCalendar
                    // play no part here.
                    Bundle yearlyBundleReport = mEarningsReportLab.getYearlyReport(mCalendar.get(Calendar.YEAR));
                    mEarningsTotal = yearlyBundleReport.getFloat("total_earnings");
                    mFromDate = (Date) yearlyBundleReport.getSerializable("from");
                    mToDate = (Date) yearlyBundleReport.getSerializable("to");
                    mPreviousReportList = mEarningsReportLab.getMultipleYearsReport(mCalendar.get(Calendar.YEAR), DEFAULT_PREVIOUS_REPORT_SIZE);
                    refreshExpenseChart(mEarningsTotal, mFromDate, mToDate);
                    mTVDurationNumber.setText(getString(R.string.year_no, mCalendar.get(Calendar.YEAR)));
                    mTVEarningsTotal.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), NumberFormat.getInstance().format(mEarningsTotal)));
                    mTVEarnedThis.setText(getString(R.string.earned_this, getString(R.string.year)));
                    mTVDateFrom.setText(sdf.format(mFromDate));
                    mTVDateTo.setText(sdf.format(mToDate));
                    break;
            }

            // One query serves every mode, because each branch above has already set mFromDate and
            // mToDate.
            mEarningsList = mEarningsLab.getEarningsBetween(mFromDate, mToDate);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        refreshPreviousReportRecyclerViewData();
        refreshExpenseRecyclerViewData();
    }

    /**
     * Draws one slice per top-level category whose share of the period's total is above 1 percent.
     * Each slice is labelled with the category name and its total in short form.
     */
    private void refreshExpenseChart(float mEarningsTotal, Date mFromDate, Date mToDate) {
        List<EarningsCategory> catList = mCategoryLab.getSubCategories(EarningsCategory.MAIN_SUPER_CATEGORY_ID);
        if (catList != null && catList.size() > 0) {
            try {
                List<SliceValue> sliceList = new ArrayList<>();
                int color_list_counter = 0;
                float catETotal;
                for (EarningsCategory cat :
                        catList) {
                    catETotal = mEarningsLab.getTotalExpenditureForCategory(mFromDate, mToDate, cat.getID());
                    // The share is truncated to a whole percent. For example, 250 out of a total
                    // of 1000 gives 25, while 14.9 out of 1000 gives 1, which is then dropped.
                    int percentage = (int) (100 * catETotal / mEarningsTotal);
                    if (percentage > 1) {
                        SliceValue slice = new SliceValue(percentage, CHART_COLORS[color_list_counter]);
                        slice.setLabel(cat.getName() + ", " + convertPriceForDisplay(catETotal));
                        sliceList.add(slice);
                    }
                    // The counter advances for every category, even when its slice is dropped, so
                    // each category keeps the same colour from one period to the next.
                    color_list_counter++;
                }
                // If every category is at or under 1 percent, the chart data is cleared and the
                // chart is hidden rather than drawn empty.
                if (sliceList.size() == 0) {
                    mEarningsChart.setPieChartData(null);
                    mEarningsChart.setVisibility(View.GONE);
                } else {
                    PieChartData data = new PieChartData(sliceList);
                    data.setHasLabels(true);
                    data.setHasLabelsOutside(true);
                    mEarningsChart.setPieChartData(data);
                    mEarningsChart.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building the slices hides the chart.
                mEarningsChart.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets all four report buttons to the default text colour. Callers then highlight the
     * selected one.
     */
    private void recolorReportButtons() {
        mBWeekReport.setTextColor(getActivity().getResources().getColor(R.color.defaultReportButtonColorFMainExpense));
        mBMonthReport.setTextColor(getActivity().getResources().getColor(R.color.defaultReportButtonColorFMainExpense));
        mBYearReport.setTextColor(getActivity().getResources().getColor(R.color.defaultReportButtonColorFMainExpense));
        mBCustomReport.setTextColor(getActivity().getResources().getColor(R.color.defaultReportButtonColorFMainExpense));
    }

    /**
     * Fills whichever list is visible, the category breakdown or the earnings list, creating its
     * adapter on first use. A null mEarningsList hides both lists and shows the no-record image.
     */
    private void refreshExpenseRecyclerViewData() {
        if (mEarningsList != null) {
            mIVNoRecordFound.setVisibility(View.GONE);
            if (mRVCatReport.getVisibility() == View.VISIBLE) {
                if (mRVCatReport.getAdapter() == null) {
                    mRVCatReport.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRVCatReport.setAdapter(new AdapterRVCategoryReportList());
                } else {
                    mRVCatReport.getAdapter().notifyDataSetChanged();
                }
            } else {
                // Forced visible here so that the earnings list reappears after an earlier null
                // result hid both lists. This is also why the category list stays hidden after
                // that case until its button is tapped.
                mRVEarningsList.setVisibility(View.VISIBLE);
                if (mRVEarningsList.getAdapter() == null) {
                    mRVEarningsList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRVEarningsList.setAdapter(new AdapterRVExpenseList());
                } else {
                    mRVEarningsList.getAdapter().notifyDataSetChanged();
                }
            }
        } else {
            mIVNoRecordFound.setVisibility(View.VISIBLE);
            mRVCatReport.setVisibility(View.GONE);
            mRVEarningsList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_CUSTOM_DATES_REQUEST_CODE) {
            // Only RESULT_OK with an intent carrying the dates switches to custom mode. Any other
            // result leaves the current report unchanged and shows a toast.
            if (resultCode == Activity.RESULT_OK && data != null) {
                mFromDate = DialogFromAndToDatePicker.getFROMDateFromIntent(data);
                mToDate = DialogFromAndToDatePicker.getTODateFromIntent(data);
                mReportCode = CUSTOM_REPORT_CODE;
                updateViews();
            } else {
                Toast.makeText(getActivity(), getString(R.string.cancel_button), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shortens an amount for labels by truncating it, not rounding it, to one decimal place. For
     * example, 1234567 becomes 12.34567 after the scaling, which truncates to 12 and gives "1.2M".
     * 45678 gives "45.6K".
     */
    public static String convertPriceForDisplay(float price) {
        if (price >= 1000000) {
            return (int) (price / 1000000 * 10) / 10f + "M";
        } else if (price < 1000000 && price >= 1000) {
            return (int) (price / 1000 * 10) / 10f + "K";
        } else {
            // Amounts under 1000, including negative ones, are shown as a plain float string, for
            // example "999.0" or "-5000.0".
            return "" + price;
        }
    }

/*-----------------------------------ViewHolder & Adapter------------------------------------------------------------------------------------*/

    private class ViewHolderRVPreviousReport extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * A row in the earlier-periods strip. Tapping it re-centres the whole report on this row's
         * period.
         */
        TextView tvHeading, tvSubHeading, tvTotalExpenditure;
        /**
         * The number and year of the bound period, passed to updateAllData on click. Yearly rows
         * never set the number, so it keeps whatever a previous bind left, which updateAllData
         * ignores.
         */
        int vReportNumber, vReportYear;
        Calendar viewHolderCalendar;

        public ViewHolderRVPreviousReport(View viewItem) {
            super(viewItem);
            tvHeading = (TextView) viewItem.findViewById(R.id.TV_heading_l_item_prev_report);
            tvSubHeading = (TextView) viewItem.findViewById(R.id.TV_sub_heading_l_item_prev_report);
            tvTotalExpenditure = (TextView) viewItem.findViewById(R.id.TV_total_l_item_prev_report);
            // Each holder has its own calendar, so binding rows never moves the fragment's
            // mCalendar.
            viewHolderCalendar = Calendar.getInstance();
            viewItem.setOnClickListener(this);
        }

        public void bindDataToView(Bundle b) {
            float expenseTotal;
            Currency currency = Currency.getInstance(Locale.getDefault());
            // Rows are drawn for the fragment's current mode. Custom mode has no case, and its
            // strip is empty anyway because the list is null.
            switch (mReportCode) {
                case WEEKLY_REPORT_CODE:
                    vReportNumber = b.getInt("number");
                    vReportYear = b.getInt("year");
                    expenseTotal = b.getFloat("total_earnings");
                    viewHolderCalendar.set(Calendar.YEAR, vReportYear);
                    viewHolderCalendar.set(Calendar.WEEK_OF_YEAR, vReportNumber);
                    tvHeading.setText(getString(R.string.week_no, vReportNumber));
                    tvSubHeading.setVisibility(View.VISIBLE);
                    // The sub-heading shows the month and year that the week falls in, with the
                    // day of the week taken from the holder's calendar.
                    tvSubHeading.setText(new SimpleDateFormat("MMM ,yy", Locale.getDefault()).format(viewHolderCalendar.getTime()));
                    tvTotalExpenditure.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), convertPriceForDisplay(expenseTotal)));
                    break;

                case MONTHLY_REPORT_CODE:
                    vReportNumber = b.getInt("number");
                    vReportYear = b.getInt("year");
                    expenseTotal = b.getFloat("total_earnings");
                    viewHolderCalendar.set(Calendar.YEAR, vReportYear);
                    // The day is set before the month here too, so that a holder created on the
                    // 31st does not roll into the following month.
                    viewHolderCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    viewHolderCalendar.set(Calendar.MONTH, vReportNumber);
                    tvHeading.setText(viewHolderCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
                    tvSubHeading.setVisibility(View.VISIBLE);
                    tvSubHeading.setText(String.valueOf(viewHolderCalendar.get(Calendar.YEAR)));
                    tvTotalExpenditure.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), convertPriceForDisplay(expenseTotal)));
                    break;
                case YEARLY_REPORT_CODE:
                    vReportYear = b.getInt("year");
                    expenseTotal = b.getFloat("total_earnings");
                    viewHolderCalendar.set(Calendar.YEAR, vReportYear);
                    tvHeading.setText(String.valueOf(viewHolderCalendar.get(Calendar.YEAR)));
                    tvSubHeading.setVisibility(View.GONE);
                    tvTotalExpenditure.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), convertPriceForDisplay(expenseTotal)));
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            updateAllData(mReportCode, vReportNumber, vReportYear);
        }
    }

    private class AdapterRVPreviousReport extends RecyclerView.Adapter<ViewHolderRVPreviousReport> {

        @Override
        public ViewHolderRVPreviousReport onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_previous_report, parent, false);
            return new ViewHolderRVPreviousReport(viewItem);
        }

        @Override
        public void onBindViewHolder(ViewHolderRVPreviousReport holder, int position) {
            // The position indexes mPreviousReportList directly, so the list must not change
            // without a matching notify call.
            holder.bindDataToView(mPreviousReportList.get(position));
        }

        @Override
        public int getItemCount() {
            if (mPreviousReportList == null) {
                return 0;
            }
            return mPreviousReportList.size();
        }
    }

    private class ViewHolderRVExpenseList extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Earning bound to this row. Its unique ID opens the editor on click.
         */
        Earnings vExpense;
        TextView expenseName, expenseDate, expenseMode, expensePrice;

        public ViewHolderRVExpenseList(View viewItem) {
            super(viewItem);
            expenseName = (TextView) viewItem.findViewById(R.id.TV_expense_name_l_item_expense);
            expenseDate = (TextView) viewItem.findViewById(R.id.TV_expense_date_l_item_expense);
            expenseMode = (TextView) viewItem.findViewById(R.id.TV_expense_mode_l_item_expense);
            expensePrice = (TextView) viewItem.findViewById(R.id.TV_expense_price_l_item_expense);
            viewItem.setOnClickListener(this);
        }

        public void bindDataToView(Earnings exp) {
            Currency currency = Currency.getInstance(Locale.getDefault());
            vExpense = exp;

            expenseName.setText(vExpense.getName());

            Calendar c = Calendar.getInstance();
            c.setTime(exp.getDateOfEarnings());

            // The date is written as day, short month name and four-digit year.
            expenseDate.setText(c.get(Calendar.DATE) + " " + c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + c.get(Calendar.YEAR));

            expenseMode.setText(vExpense.getPaymentMode().name());
            expensePrice.setText(getString(R.string.total_earnings_f_main, currency.getSymbol(), convertPriceForDisplay(vExpense.getPrice())));
        }

        @Override
        public void onClick(View v) {
            // Opens the earnings screen to edit this entry. onResume redraws this fragment when
            // the user returns.
            Intent intent = ActivityEarnings.createIntentForUpdate(getActivity(), vExpense.getUniqueID());
            startActivity(intent);
        }
    }

    private class AdapterRVExpenseList extends RecyclerView.Adapter<ViewHolderRVExpenseList> {

        @Override
        public ViewHolderRVExpenseList onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_expense_money, parent, false);
            return new ViewHolderRVExpenseList(viewItem);
        }

        @Override
        public void onBindViewHolder(ViewHolderRVExpenseList holder, int position) {
            holder.bindDataToView(mEarningsList.get(position));
        }

        @Override
        public int getItemCount() {
            if (mEarningsList == null) {
                return 0;
            }
            return mEarningsList.size();
        }
    }

    private class ViewHolderRVCategoryReportList extends RecyclerView.ViewHolder {
        /**
         * A category row that shows the category's total for the current range and a horizontal
         * strip of its sub-categories.
         */
        TextView mTVSubCatName;
        RecyclerView mRVSubSubCategories;
        EarningsCategory vSubCategory;

        public ViewHolderRVCategoryReportList(View viewItem) {
            super(viewItem);
            mTVSubCatName = (TextView) viewItem.findViewById(R.id.TV_sub_cat_total_li_cat_report);

            mRVSubSubCategories = (RecyclerView) viewItem.findViewById(R.id.RV_sub_list_item_f_main_expense);
            // The layout manager is set once per holder, while a new sub-category adapter is
            // attached on each bind.
            mRVSubSubCategories.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        }

        public void bindDataToView(EarningsCategory cat) {
            vSubCategory = cat;
            float total;
            try {
                // The total is computed at bind time from the fragment's current mFromDate and
                // mToDate, so notifying the adapter is enough to follow a new range.
                total = mEarningsLab.getTotalExpenditureForCategory(mFromDate, mToDate, vSubCategory.getID());
                Currency currency = Currency.getInstance(Locale.getDefault());
                // Categories with a zero or negative total are hidden. Visibility is set in both
                // branches because recycled rows carry over the previous row's state.
                if (total > 0) {
                    itemView.setVisibility(View.VISIBLE);
                    mTVSubCatName.setText(getString(R.string.categoryTotal, vSubCategory.getName(), currency.getSymbol(), convertPriceForDisplay(total)));
                    mRVSubSubCategories.setAdapter(new AdapterSubSubCategories(vSubCategory));
                } else {
                    itemView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lists the top-level categories for the breakdown view. Each row works out its own total when
     * it is bound.
     */
    private class AdapterRVCategoryReportList extends RecyclerView.Adapter<ViewHolderRVCategoryReportList> {
        List<EarningsCategory> aSubCategoryList;

        public AdapterRVCategoryReportList() {
            // Categories are loaded once when the adapter is created. Later refreshes rebind the
            // rows with new dates but do not reload this list.
            aSubCategoryList = mCategoryLab.getSubCategories(EarningsCategory.MAIN_SUPER_CATEGORY_ID);
        }

        @Override
        public ViewHolderRVCategoryReportList onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.ist_item_rv_cat_report_f_main_expense, parent, false);
            return new ViewHolderRVCategoryReportList(viewItem);
        }

        @Override
        public void onBindViewHolder(ViewHolderRVCategoryReportList holder, int position) {
            holder.bindDataToView(aSubCategoryList.get(position));
        }

        @Override
        public int getItemCount() {
            if (aSubCategoryList == null) {
                return 0;
            }
            return aSubCategoryList.size();
        }
    }

    /**
     * Lists the direct sub-categories of one category, loaded when the adapter is built for a
     * bound row.
     */
    private class AdapterSubSubCategories extends RecyclerView.Adapter<ViewHolderSubSubCategories> {
        List<EarningsCategory> aSubSubCategories;

        public AdapterSubSubCategories(EarningsCategory cat) {
            aSubSubCategories = mCategoryLab.getSubCategories(cat.getID());
        }

        @Override
        public ViewHolderSubSubCategories onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.sub_sub_li_cat_reportf_main_expense, parent, false);
            return new ViewHolderSubSubCategories(viewItem);
        }

        @Override
        public void onBindViewHolder(ViewHolderSubSubCategories holder, int position) {
            holder.bindDataToView(aSubSubCategories.get(position));
        }

        @Override
        public int getItemCount() {
            if (aSubSubCategories == null) {
                return 0;
            }
            return aSubSubCategories.size();
        }
    }

    /**
     * A sub-category chip that shows the name's first letter, the full name and its total for the
     * current range.
     */
    private class ViewHolderSubSubCategories extends RecyclerView.ViewHolder {
        TextView mTVSubSubCatName, mTVSubSubCatTotal, mTVSubSubCatLetter;

        public ViewHolderSubSubCategories(View viewItem) {
            super(viewItem);
            mTVSubSubCatLetter = (TextView) viewItem.findViewById(R.id.TV_letter_sub_sub_item);
            mTVSubSubCatName = (TextView) viewItem.findViewById(R.id.TV_Sub_sub_cat_name);
            mTVSubSubCatTotal = (TextView) viewItem.findViewById(R.id.TV_Sub_sub_cat_total);
        }

        public void bindDataToView(EarningsCategory cat) {
            float total;
            try {
                total = mEarningsLab.getTotalExpenditureForCategory(mFromDate, mToDate, cat.getID());
                // An empty name makes charAt(0) throw, and the row is then hidden by the catch
                // below.
                mTVSubSubCatLetter.setText(cat.getName().charAt(0) + "");
                mTVSubSubCatName.setText(cat.getName());
                Currency currency = Currency.getInstance(Locale.getDefault());
                mTVSubSubCatTotal.setText(getString(R.string.total_expense_f_main, currency.getSymbol(), convertPriceForDisplay(total)));
                // A reused row may have been hidden by an earlier failure.
                itemView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while binding hides the chip instead of showing partial data.
                itemView.setVisibility(View.GONE);
            }
        }
    }
}
