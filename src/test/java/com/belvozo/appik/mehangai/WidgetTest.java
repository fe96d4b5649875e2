/*
 * Before each test, stores one expense of 120 in category 3 and places one widget of the app's
 * provider. The tests then check the widget's total, how quick add saves and rejects input, and
 * which activity each part of the widget opens. Widget text is read by rendering the widget's
 * latest views through the shadow manager, so each read reflects the most recent update. The
 * nested shadow lets an update addressed by component reach that placed widget.
 */
package com.belvozo.appik.mehangai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.belvozo.appik.mehangai.Widget.WidgetBroadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home-screen widget, quick add from it, and opening the app from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowProviderWideUpdate.class)
public class WidgetTest {

    /** Robolectric lacks the update by provider; the platform updates each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderWideUpdate extends ShadowAppWidgetManager {
        /**
         * Gives the same views to every id bound to the provider, which here is just widgetId.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * JUnit makes a new test instance for each test, so this reads the application of the current
     * test's environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() throws Exception {
        // The expense is stored before the widget is created, so its first views already show 120.
        new ExpenseLab(app).insertExpense(new Expense(3, 120f, "Travel"));
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(WidgetBroadcast.class, R.layout.broadcast_layout);
    }

    @Test
    public void widgetShowsThisMonthsSpending() throws Exception {
        // The float 120f prints as "120.0" after the rupee sign.
        assertEquals("₹ 120.0", widgetText(R.id.TV_total_expense_f_main));
        assertTrue(widgetText(R.id.TV_duration_number_f_main).startsWith("Spent in "));

        // the launcher's update broadcast reaches the widget through the manifest
        new ExpenseLab(app).insertExpense(new Expense(1, 30f, "Food"));
        // setPackage limits delivery to this app's receivers; idling the looper below delivers the
        // broadcast. The total becomes 120 + 30 = 150.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals("₹ 150.0", widgetText(R.id.TV_total_expense_f_main));
    }

    @Test
    public void quickAddSavesOneExpensePerFilledAmountAndTheWidgetFollows() throws Exception {
        ActivityQuickAddExpense activity = Robolectric.buildActivity(ActivityQuickAddExpense.class).setup().get();
        ((EditText) activity.findViewById(R.id.ET_expense_price_f_expense_food)).setText("40");
        ((EditText) activity.findViewById(R.id.ET_expense_price_f_expense_Bills)).setText("60.5");
        activity.findViewById(R.id.FAB_save_f_expense).performClick();

        List<Integer> categories = new ArrayList<>();
        // Null bounds must return every row, because the seeded expense is expected among the
        // results.
        for (Expense expense : new ExpenseLab(app).getExpenseBetween(null, null)) {
            categories.add(expense.getCategoryID());
        }
        // Sorting in natural order makes the check independent of the order the rows come back in;
        // the new rows carry categories 1 and 2 next to the seeded 3.
        categories.sort(null);
        assertEquals(List.of(1, 2, 3), categories);
        // 120 + 40 + 60.5 = 220.5; the widget is expected to update without any broadcast from the
        // test.
        assertEquals("₹ 220.5", widgetText(R.id.TV_total_expense_f_main));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickAddWithNoAmountSavesNothing() throws Exception {
        ActivityQuickAddExpense activity = Robolectric.buildActivity(ActivityQuickAddExpense.class).setup().get();
        activity.findViewById(R.id.FAB_save_f_expense).performClick();
        // With all fields empty, saving shows a toast instead.
        assertEquals("Add Price please", ShadowToast.getTextOfLatestToast());
        // a lone decimal point is no amount either, even beside a good one
        ((EditText) activity.findViewById(R.id.ET_expense_price_f_expense_food)).setText("20");
        ((EditText) activity.findViewById(R.id.ET_expense_price_f_expense_Bills)).setText(".");
        // Clears the earlier toast so the next assertion cannot pass on it.
        ShadowToast.reset();
        activity.findViewById(R.id.FAB_save_f_expense).performClick();
        assertEquals("Add Price please", ShadowToast.getTextOfLatestToast());
        // Only the seeded row remains, so the valid 20 is not saved on its own either.
        assertEquals(1, new ExpenseLab(app).getExpenseBetween(null, null).size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addButtonAndLabelOpenQuickAddAndTheBodyOpensTheMainScreen() {
        // Renders the widget's views; clicking one fires the intent the provider attached to it.
        View widget = widgets.getViewFor(widgetId);
        widget.findViewById(R.id.IB_add_expense_f_main).performClick();
        assertEquals(ActivityQuickAddExpense.class.getName(), nextStartedActivity());
        widget.findViewById(R.id.textViewAdd).performClick();
        assertEquals(ActivityQuickAddExpense.class.getName(), nextStartedActivity());
        widget.performClick();
        assertEquals(ActivityMain.class.getName(), nextStartedActivity());
    }

    private String nextStartedActivity() {
        // Each call takes the next started activity from the queue, so successive calls return
        // activities in the order they were started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private String widgetText(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }
}
