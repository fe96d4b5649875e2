/*
 * Drives the launch and main screens under Robolectric and checks what a user sees: the splash
 * counting an open and handing off to the main screen, expense and earnings totals per week,
 * month, year and custom range, the menu targets, and the rate prompt around its open count. The
 * before-step seeds the database with two expenses dated today, one dated a week back and one
 * earning, so every expected total traces back to those rows. The static helpers reportScreen,
 * layout, pickDay and text find a fragment's view, lay it out and read its labels, and RulesTest
 * reuses layout and text.
 */
package com.belvozo.appik.mehangai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import lecho.lib.hellocharts.view.PieChartView;

/** Later starts, the expense and earnings reports, and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in the before-step to seven days ago; the older expense is dated to it, and the month
     * and year checks compare today against it.
     */
    private Calendar weekAgo;

    @Before
    public void saveEntries() throws Exception {
        // the app's own zone and locale, which its screens set as they start
        UserSettingPreference.setDefaultLocale();
        // Seven days back always lands in the previous report week, whatever today's weekday is,
        // so the strip's second entry holds only the row dated to it.
        weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_YEAR, -7);
        ExpenseLab expenses = new ExpenseLab(app);
        // Today's two rows give this week 100 + 50 = 150 across category ids 1 and 2, and that is
        // why the chart gets two slices.
        expenses.insertExpense(new Expense(1, 100f, "Food"));
        expenses.insertExpense(new Expense(2, 50f, "Bills"));
        Expense older = new Expense(1, 30f, "Food");
        older.setDateOfExpense(weekAgo.getTime());
        expenses.insertExpense(older);
        // A single earning of 1000 dated today, so it falls inside every earnings period the
        // earnings test opens.
        new EarningsLab(app).insertEarnings(new Earnings(1, 1000f, "Salary"));
        UserSettingPreference.setShowNotificationPreference(app, true);
    }

    @Test
    public void laterStartCountsTheOpenAndGoesStraightToTheMainScreen() {
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // Each test starts with fresh preferences, so one splash start takes the stored count from
        // 0 to 1.
        assertEquals(1, UserSettingPreference.getAppOpenCount(app));
        assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void expenseReportShowsTotalsChartStripAndBreakdown() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // reportScreen also lays the view out, so the strip below has view holders to click.
        View screen = reportScreen(activity, FragmentMainExpense.class);
        // ₹ 150 is today's 100 + 50; the 30 dated a week ago lies outside this week.
        assertEquals("₹ 150", text(screen, R.id.TV_total_expense_f_main));
        PieChartView chart = screen.findViewById(R.id.PC_expense_chart);
        assertEquals(2, chart.getPieChartData().getValues().size());

        // the strip holds this week, then the weeks before it; a tap opens one
        RecyclerView strip = screen.findViewById(R.id.RV_previous_report_f_main_expense);
        assertTrue(strip.getAdapter().getItemCount() >= 2);
        // Position 0 is this week and position 1 is the week before, which holds only the 30 row,
        // hence ₹ 30.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("₹ 30", text(screen, R.id.TV_total_expense_f_main));

        Calendar now = Calendar.getInstance();
        screen.findViewById(R.id.B_month_report_f_main).performClick();
        boolean sameMonth = now.get(Calendar.MONTH) == weekAgo.get(Calendar.MONTH);
        // The month total takes in the older row only when a week ago fell in this month: 100 + 50
        // + 30 = 180, otherwise 150. The year check works the same way.
        assertEquals(sameMonth ? "₹ 180" : "₹ 150", text(screen, R.id.TV_total_expense_f_main));
        screen.findViewById(R.id.B_year_report_f_main).performClick();
        boolean sameYear = now.get(Calendar.YEAR) == weekAgo.get(Calendar.YEAR);
        assertEquals(sameYear ? "₹ 180" : "₹ 150", text(screen, R.id.TV_total_expense_f_main));
        // In the year report the duration label shows the year number itself.
        assertEquals(now.get(Calendar.YEAR) + "", text(screen, R.id.TV_duration_number_f_main));

        RecyclerView list = screen.findViewById(R.id.RV_expense_list_f_main);
        screen.findViewById(R.id.IB_category_report_f_main_expense).performClick();
        RecyclerView breakdown = screen.findViewById(R.id.RV_cat_report_f_main_expense);
        assertEquals(View.VISIBLE, breakdown.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The breakdown has one row per top-level category, taken from getSubCategories(-1), and
        // does not depend on which categories hold entries.
        assertEquals(new CategoryLab(app).getSubCategories(-1).size(), breakdown.getAdapter().getItemCount());

        screen.findViewById(R.id.IB_expense_list_f_main_expense).performClick();
        // The list was GONE while the breakdown showed, so it has to be laid out again before it
        // has a view holder at position 0.
        layout(screen);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityExpense.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void customRangeReportTotalsTheChosenDays() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View screen = reportScreen(activity, FragmentMainExpense.class);
        screen.findViewById(R.id.B_custom_report_f_main).performClick();
        // The date dialog is added through a transaction, and findFragmentByTag only sees it once
        // pending transactions have run.
        activity.getSupportFragmentManager().executePendingTransactions();
        android.app.Dialog dialog = ((DialogFromAndToDatePicker) activity.getSupportFragmentManager()
                .findFragmentByTag("com.belvozo.appik.mehangai.DIALOG_FROM_AND_TO_DATE_PICKER_FRAGMENT_KEY")).getDialog();
        // The same dialog asks for the from date first and the to date after the first OK. Both
        // are set to a week ago, so the range is that one day and totals ₹ 30.
        pickDay((DatePicker) dialog.findViewById(R.id.DP_from_date_d_picker), weekAgo);
        dialog.findViewById(R.id.B_ok_d_from_to_date_picker).performClick();
        pickDay((DatePicker) dialog.findViewById(R.id.DP_to_date_d_picker), weekAgo);
        dialog.findViewById(R.id.B_ok_d_from_to_date_picker).performClick();
        assertEquals("₹ 30", text(screen, R.id.TV_total_expense_f_main));
        assertEquals(app.getString(R.string.spent_this_duration), text(screen, R.id.TV_spent_this_f_main));
    }

    @Test
    public void earningsReportShowsTheMonthByDefaultAndTheOtherPeriods() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View screen = reportScreen(activity, FragmentMainEarnings.class);
        // The default period here is the month, and the app's locale groups digits, so 1000 shows
        // as ₹ 1,000.
        assertEquals("₹ 1,000", text(screen, R.id.TV_total_expense_f_main));
        assertEquals(app.getString(R.string.earned_this, app.getString(R.string.month)), text(screen, R.id.TV_earned_this_f_main));
        assertEquals(1, ((PieChartView) screen.findViewById(R.id.PC_earnings_chart)).getPieChartData().getValues().size());
        // The earning is dated today, so the week and year totals stay at ₹ 1,000 and only the
        // label changes.
        screen.findViewById(R.id.B_week_report_f_main).performClick();
        assertEquals("₹ 1,000", text(screen, R.id.TV_total_expense_f_main));
        assertEquals(app.getString(R.string.earned_this, app.getString(R.string.week)), text(screen, R.id.TV_earned_this_f_main));
        screen.findViewById(R.id.B_year_report_f_main).performClick();
        assertEquals("₹ 1,000", text(screen, R.id.TV_total_expense_f_main));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.RV_expense_list_f_main)).getAdapter().getItemCount());
    }

    @Test
    public void menuOpensEachScreen() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // items and screens are parallel arrays: the menu id at index i must start the activity at
        // index i.
        int[] items = {R.id.Menu_add_expense_a_main, R.id.Menu_add_earnings_a_main, R.id.Menu_settings_a_main,
                R.id.Menu_widget_info_a_main, R.id.Menu_feedback_a_main};
        Class<?>[] screens = {ActivityExpense.class, ActivityEarnings.class, ActivitySettings.class,
                ActivityWidgetInfo.class, ActivityFeedback.class};
        for (int i = 0; i < items.length; i++) {
            activity.onOptionsItemSelected(new RoboMenuItem(items[i]));
            // getNextStartedActivity takes the intent off the shadow's queue, so each pass sees
            // only the start caused by its own item.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void ratePromptShowsAtItsCountAndNoMoreOnceRated() {
        // One open below the prompt count, no rate dialog is added.
        setOpenCount(ActivityMain.RATE_APP_PROMPT_OPEN_COUNT - 1);
        assertNull(ratePrompt(Robolectric.buildActivity(ActivityMain.class).setup().get()));

        setOpenCount(ActivityMain.RATE_APP_PROMPT_OPEN_COUNT);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The neutral choice leaves the prompt enabled; it shows again at twice the count further
        // down. Idling the looper runs the click's posted work before the stored count is read.
        ratePrompt(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityMain.RATE_APP_PROMPT_OPEN_COUNT + 1, UserSettingPreference.getAppOpenCount(app));

        setOpenCount(2 * ActivityMain.RATE_APP_PROMPT_OPEN_COUNT);
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The positive choice turns the prompt preference off and opens the store page for this
        // package.
        ratePrompt(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserSettingPreference.getShowRateAppPreference(app));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        setOpenCount(3 * ActivityMain.RATE_APP_PROMPT_OPEN_COUNT);
        // At three times the count the prompt stays away, because rating turned the preference
        // off.
        assertNull(ratePrompt(Robolectric.buildActivity(ActivityMain.class).setup().get()));
    }

    @Test
    public void ratePromptNoOpensFeedbackAndStopsThePrompt() {
        setOpenCount(ActivityMain.RATE_APP_PROMPT_OPEN_COUNT);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ratePrompt(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserSettingPreference.getShowRateAppPreference(app));
        assertEquals(ActivityFeedback.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Only counts upward, one increment at a time; it does nothing when the stored count is
     * already at or past the target, so each test must ask for rising values.
     */
    private void setOpenCount(int count) {
        while (UserSettingPreference.getAppOpenCount(app) < count) {
            UserSettingPreference.increaseAppOpenCount(app);
        }
    }

    /**
     * The rate dialog lives in the platform fragment manager, not the support one, so it is looked
     * up there once pending transactions have run. Returns null when no prompt was added.
     */
    private static AlertDialog ratePrompt(ActivityMain activity) {
        activity.getFragmentManager().executePendingTransactions();
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogShowRateApp) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    /**
     * Searches the support fragments for the first of the given type and lays its view out before
     * returning it. Throws AssertionError when none is attached.
     */
    static View reportScreen(ActivityMain activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                layout(fragment.getView());
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " is not shown");
    }

    static void layout(View view) {
        // Runs work posted to the main thread first, then measures and lays out at a fixed 1080 by
        // 1920. Without a layout a RecyclerView has no children, so
        // findViewHolderForAdapterPosition and getChildAt would find nothing.
        ShadowLooper.idleMainLooper();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static void pickDay(DatePicker picker, Calendar day) {
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the month passes
        // through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
