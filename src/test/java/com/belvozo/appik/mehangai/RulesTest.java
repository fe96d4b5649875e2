/*
 * Checks the report and category rules at edge dates and rows: weeks across the new year, week 53,
 * the month strip opened from a 31st, the add-category dialog, reused category rows, a
 * neighbouring page refreshing, date ranges open on one side, a batch delete under an open cursor,
 * single-period reports and a week starting on Monday. The helpers day, spend and earn insert rows
 * at noon of a chosen date, so each expected total traces to known entries. host attaches a
 * fragment to a bare activity when a test needs one report screen built from chosen arguments.
 */
package com.belvozo.appik.mehangai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvozo.appik.mehangai.ContentProvider.MehangaiContentProvider;
import com.belvozo.appik.mehangai.ContentProvider.MehangaiContract;
import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The report and category rules the screens rest on, at their edge dates and rows. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void appDefaults() {
        // Runs before each test because one test switches the default locale to the UK.
        UserSettingPreference.setDefaultLocale();
    }

    /**
     * Clearing first drops every other field, and noon keeps the date well away from a midnight
     * boundary. The month is zero-based, as in Calendar.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth, 12, 0);
        return calendar.getTime();
    }

    private void spend(float price, Date date) throws Exception {
        // Every spend is an expense in category 1 named Food; every earn is an earning in category
        // 1 named Salary.
        Expense expense = new Expense(1, price, "Food");
        expense.setDateOfExpense(date);
        new ExpenseLab(app).insertExpense(expense);
    }

    private void earn(float amount, Date date) throws Exception {
        Earnings earnings = new Earnings(1, amount, "Salary");
        earnings.setDateOfEarnings(date);
        new EarningsLab(app).insertEarnings(earnings);
    }

    @Test
    public void newerWeeksAcrossTheNewYearAreTheWeeksOfTheirWeekYear() throws Exception {
        // Sunday 28 Dec 2025 starts week 1 of 2026
        spend(75f, day(2025, Calendar.DECEMBER, 30));
        earn(900f, day(2025, Calendar.DECEMBER, 30));
        // The first week after week 52 of 2025 is week 1 of 2026. It starts on Sunday 28 Dec, so
        // the Tuesday 30 Dec rows fall in it: 75 spent and 900 earned.
        Bundle expenseWeek = new ExpenseReportLab(app).getRecentWeeksReport(52, 2025, 1).get(0);
        assertEquals("2025-12-28", new java.text.SimpleDateFormat("yyyy-MM-dd").format((Date) expenseWeek.getSerializable("from")));
        assertEquals(75f, expenseWeek.getFloat("total_expenditure"), 0.001f);
        Bundle earningsWeek = new EarningsReportLab(app).getRecentWeeksReport(52, 2025, 1).get(0);
        assertEquals(900f, earningsWeek.getFloat("total_earnings"), 0.001f);
    }

    @Test
    public void week53IsReported() throws Exception {
        // 25 to 31 Dec 2022 is week 53
        spend(60f, day(2022, Calendar.DECEMBER, 27));
        earn(500f, day(2022, Calendar.DECEMBER, 27));
        assertEquals(60f, new ExpenseReportLab(app).getWeekReport(53, 2022).getFloat("total_expenditure"), 0.001f);
        assertEquals(500f, new EarningsReportLab(app).getWeekReport(53, 2022).getFloat("total_earnings"), 0.001f);
        // A ten-week strip ending at week 53 must include earlier weeks as well as week 53.
        List<Bundle> strip = new ExpenseReportLab(app).getMultipleWeeksReport(53, 2022, 10);
        assertTrue(strip.size() > 1);
    }

    @Test
    public void openingAShorterMonthFromTheStripOnThe31stOpensThatMonth() throws Exception {
        // A 31st with today's weekday, followed by a shorter month; the weekly report opens on it.
        Calendar on31st = Calendar.getInstance();
        int[] longMonths = {Calendar.JANUARY, Calendar.MARCH, Calendar.MAY, Calendar.AUGUST, Calendar.OCTOBER};
        // Tries the 31st of each month that is followed by a shorter month (Feb, Apr, Jun, Sep,
        // Nov), year by year from 2018, until one falls on today's weekday. Each of these dates
        // moves through every weekday over the years, so the search ends.
        search:
        for (int year = 2018; ; year++) {
            for (int month : longMonths) {
                on31st.setTime(day(year, month, 31));
                if (on31st.get(Calendar.DAY_OF_WEEK) == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) break search;
            }
        }
        int year = on31st.get(Calendar.YEAR), month = on31st.get(Calendar.MONTH);
        // 40 goes into the shorter month and 70 into the month after it. With October as the
        // latest start month, month + 2 is at most December and never rolls into the next year.
        spend(40f, day(year, month + 1, 10));
        spend(70f, day(year, month + 2, 10));
        // The fragment opens on the week of that 31st; the month button then makes the strip list
        // months.
        View screen = host(FragmentMainExpense.createNewInstance(1, on31st.get(Calendar.WEEK_OF_YEAR), year));
        screen.findViewById(R.id.B_month_report_f_main).performClick();
        MainScreenTest.layout(screen);

        String shorterMonth = new java.text.SimpleDateFormat("MMM", Locale.getDefault()).format(day(year, month + 1, 1));
        RecyclerView strip = screen.findViewById(R.id.RV_previous_report_f_main_expense);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            // Clicks the strip item whose heading is the shorter month's short name in the default
            // locale. If none matches, nothing is clicked and the checks below fail.
            if (shorterMonth.equals(MainScreenTest.text(item, R.id.TV_heading_l_item_prev_report))) {
                item.performClick();
                break;
            }
        }
        assertEquals(shorterMonth, MainScreenTest.text(screen, R.id.TV_duration_number_f_main));
        // ₹ 40 shows that the report covers the shorter month itself: the 70 dated in the
        // following month is left out.
        assertEquals("₹ 40", MainScreenTest.text(screen, R.id.TV_total_expense_f_main));
    }

    @Test
    public void addCategoryUnderASubCategoryWaitsForANameBeforeSave() throws Exception {
        ActivitySelectCategory picker = Robolectric.buildActivity(ActivitySelectCategory.class).setup().get();
        picker.findViewById(R.id.IB_add_category_f_select_category).performClick();
        Dialog dialog = CategoryTest.dialog(picker, DialogAddCategory.class);
        CategoryLab lab = new CategoryLab(app);
        // The position of Food in the top-level category list is used as its adapter position in
        // the dialog.
        int food = CategoryTest.names(lab.getSubCategories(-1)).indexOf("Food");
        ((RecyclerView) dialog.findViewById(R.id.RV_category_list_d_add_category))
                .findViewHolderForAdapterPosition(food).itemView.performClick();
        // Choosing a top category fills the sub-category list, which needs a layout before it has
        // a view holder at position 0.
        MainScreenTest.layout(dialog.getWindow().getDecorView());
        ((RecyclerView) dialog.findViewById(R.id.RV_sub_category_list_d_add_category))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        View save = dialog.findViewById(R.id.B_ok_d_add_category);
        // Save stays GONE after a sub-category is chosen, as long as the name is empty, and
        // becomes VISIBLE once a name is typed.
        assertEquals(View.GONE, save.getVisibility());

        ((EditText) dialog.findViewById(R.id.ET_category_name_d_add_category)).setText("Mango Shake");
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        Category firstSub = lab.getSubCategories(1).get(0);
        // The new name is expected under the first child of category id 1.
        assertTrue(CategoryTest.names(lab.getSubCategories(firstSub.getID())).contains("Mango Shake"));
    }

    @Test
    public void reusedAllRowShowsNoChildGrid() throws Exception {
        ActivitySelectCategory picker = Robolectric.buildActivity(ActivitySelectCategory.class).setup().get();
        ((ViewPager) picker.findViewById(R.id.VP_sub_category_f_select_category)).setCurrentItem(7);
        View page = CategoryTest.page(picker, 7);
        RecyclerView rows = page.findViewById(R.id.RV_categories_f_vp_sub_category);
        RecyclerView.Adapter adapter = rows.getAdapter();
        int stationery = CategoryTest.names(new CategoryLab(app).getSubCategories(7)).indexOf("Stationery");
        // Builds and binds a holder by hand, so one holder can be bound twice to different rows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(holder, stationery);
        RecyclerView grid = holder.itemView.findViewById(R.id.RV_sub_list_item_f_vp_sub_cat);
        assertTrue(grid.getAdapter().getItemCount() > 0);
        adapter.bindViewHolder(holder, adapter.getItemCount() - 1);
        // Rebinding the same holder to the last row must remove the child grid's adapter, not keep
        // Stationery's items.
        assertNull(grid.getAdapter());
    }

    @Test
    public void addingUnderANeighbouringTopCategoryRefreshesItsLivePage() throws Exception {
        ActivitySelectCategory picker = Robolectric.buildActivity(ActivitySelectCategory.class).setup().get();
        CategoryLab lab = new CategoryLab(app);
        int bills = CategoryTest.names(lab.getSubCategories(-1)).indexOf("Bills");
        // Page 2 is built before the dialog opens, so the check below looks at a page that already
        // exists.
        CategoryTest.page(picker, 2);

        picker.findViewById(R.id.IB_add_category_f_select_category).performClick();
        Dialog dialog = CategoryTest.dialog(picker, DialogAddCategory.class);
        ((RecyclerView) dialog.findViewById(R.id.RV_category_list_d_add_category))
                .findViewHolderForAdapterPosition(bills).itemView.performClick();
        dialog.findViewById(R.id.B_ok_d_add_category).performClick();
        ((EditText) dialog.findViewById(R.id.ET_category_name_d_add_category)).setText("Gas Cylinder");
        // OK is clicked once before a name is typed and once after it.
        dialog.findViewById(R.id.B_ok_d_add_category).performClick();

        View page = CategoryTest.page(picker, 2);
        RecyclerView rows = page.findViewById(R.id.RV_categories_f_vp_sub_category);
        boolean shown = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Scans the visible rows of the existing page; one match is enough.
            shown |= "Gas Cylinder".equals(((TextView) rows.getChildAt(i).findViewById(R.id.TV_sub_cat_name)).getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void aRangeOpenOnOneSideKeepsTheEntriesOnThatSide() throws Exception {
        spend(10f, day(2026, Calendar.JANUARY, 10));
        spend(20f, day(2026, Calendar.JANUARY, 20));
        earn(100f, day(2026, Calendar.JANUARY, 10));
        earn(200f, day(2026, Calendar.JANUARY, 20));
        Date middle = day(2026, Calendar.JANUARY, 15);
        ExpenseLab expenses = new ExpenseLab(app);
        // With the Jan 10 and Jan 20 rows and a middle of Jan 15, a null start keeps only the 10
        // and a null end keeps only the 20. The same holds for the totals and for the earnings of
        // 100 and 200.
        assertEquals(10f, single(expenses.getExpenseBetween(null, middle)).getPrice(), 0.001f);
        assertEquals(20f, single(expenses.getExpenseBetween(middle, null, 1)).getPrice(), 0.001f);
        assertEquals(10f, expenses.getTotalExpenditure(null, middle), 0.001f);
        assertEquals(20f, expenses.getTotalExpenditureForCategory(middle, null, 1), 0.001f);
        EarningsLab earnings = new EarningsLab(app);
        assertEquals(200f, single(earnings.getEarningsBetween(middle, null)).getPrice(), 0.001f);
        assertEquals(100f, single(earnings.getEarningsBetween(null, middle, 1)).getPrice(), 0.001f);
        assertEquals(200f, earnings.getTotalEarnings(middle, null), 0.001f);
        assertEquals(100f, earnings.getTotalExpenditureForCategory(null, middle, 1), 0.001f);
    }

    /**
     * Fails unless exactly one row came back, then returns it.
     */
    private static <T> T single(List<T> rows) {
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void aBatchDeleteLeavesTheDatabaseOpenForAnotherReader() throws Exception {
        MehangaiContentProvider provider = Robolectric.setupContentProvider(MehangaiContentProvider.class, MehangaiContract.AUTHORITY);
        spend(10f, day(2026, Calendar.JANUARY, 10));
        spend(20f, day(2026, Calendar.JANUARY, 20));
        ExpenseLab lab = new ExpenseLab(app);
        // The reader is opened on the expense table before the delete, and its count is read after
        // it.
        try (Cursor reader = provider.query(MehangaiContract.Uris.EXPENSE_TABLE, null, null, null, null)) {
            // Deletes the rows dated on or after Jan 15, here the 20 row, so the reader's count is
            // the one remaining row.
            lab.deleteMultipleExpenditure(lab.getExpenseBetween(day(2026, Calendar.JANUARY, 15), null));
            assertEquals(1, reader.getCount());
        }
    }

    @Test
    public void aReportOfOnePeriodHoldsJustThatPeriod() throws Exception {
        ExpenseReportLab expenses = new ExpenseReportLab(app);
        EarningsReportLab earnings = new EarningsReportLab(app);
        // Asking for one period returns exactly one bundle for each of week, month and year, for
        // both labs.
        assertEquals(1, expenses.getMultipleWeeksReport(10, 2026, 1).size());
        assertEquals(1, expenses.getMultipleMonthsReport(5, 2026, 1).size());
        assertEquals(1, expenses.getMultipleYearsReport(2026, 1).size());
        assertEquals(1, earnings.getMultipleWeeksReport(10, 2026, 1).size());
        assertEquals(1, earnings.getMultipleMonthsReport(5, 2026, 1).size());
        assertEquals(1, earnings.getMultipleYearsReport(2026, 1).size());
    }

    @Test
    public void aWeekStartingOnMondayHoldsItsEntries() throws Exception {
        // In the UK locale weeks start on Monday, so the week number is taken from a Calendar in
        // that locale. Wednesday 14 Jan 2026 then has to land in that week for both labs.
        Locale.setDefault(Locale.UK);
        try {
            Date wednesday = day(2026, Calendar.JANUARY, 14);
            spend(30f, wednesday);
            earn(300f, wednesday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(wednesday);
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            assertEquals(30f, new ExpenseReportLab(app).getWeekReport(week, 2026).getFloat("total_expenditure"), 0.001f);
            assertEquals(300f, new EarningsReportLab(app).getWeekReport(week, 2026).getFloat("total_earnings"), 0.001f);
        } finally {
            // Restores the app's locale even when an assertion fails, so later tests are not left
            // in the UK locale.
            UserSettingPreference.setDefaultLocale();
        }
    }

    private View host(Fragment fragment) {
        // Any plain AppCompatActivity can host the fragment. commitNow attaches it at once, so its
        // view exists and can be laid out straight away.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MainScreenTest.layout(fragment.getView());
        return fragment.getView();
    }
}
