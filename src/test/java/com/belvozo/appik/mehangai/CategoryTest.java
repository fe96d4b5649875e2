/*
 * Robolectric tests of category selection and creation. They drive the expense editor into
 * ActivitySelectCategory and back, pick rows from its per-top-category pages, and add categories
 * through the add dialogs. They then read CategoryLab or EarningsCategoryLab to confirm what was
 * stored. The static helpers are shared: page and dialog call MainScreenTest.layout before rows
 * are looked up, since findViewHolderForAdapterPosition finds holders only after a layout pass.
 * DatabaseTest reuses names.
 */
package com.belvozo.appik.mehangai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Choosing and adding expense and earnings categories. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void expenseCategoryIsChosenFromItsTopCategoryTab() throws Exception {
        ActivityExpense editor = Robolectric.buildActivity(ActivityExpense.class, ActivityExpense.createNewIntent(app)).setup().get();
        editor.findViewById(R.id.IB_change_category_f_expense).performClick();
        // The category button starts the picker for a result. Its recorded intent is used to build
        // the picker, so the picker receives exactly what the editor sent.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();

        ActivitySelectCategory picker = Robolectric.buildActivity(ActivitySelectCategory.class, request.intent).setup().get();
        CategoryLab lab = new CategoryLab(app);
        // There is one tab per top category, meaning the categories whose parent is -1.
        assertEquals(lab.getSubCategories(-1).size(), ((TabLayout) picker.findViewById(R.id.TL_category_tab_f_select_category)).getTabCount());
        // Category 1 is the top category whose page is opened. The add test below also expects the
        // row it finds by the name Food to have ID 1.
        Category food = lab.getCategoryDetails(1);
        View page = page(picker, 1);
        RecyclerView rows = page.findViewById(R.id.RV_categories_f_vp_sub_category);
        Category first = lab.getSubCategories(food.getID()).get(0);
        // Row 0 is compared with the first sub category the lab returns, so the page's adapter
        // must keep the lab's order.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.B_select_sub_cat_f_vp_sub_cat).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(first.getID(), ActivitySelectCategory.getCategoryFromIntent(result));

        // The picker's result is passed back to the editor. The category label is then formatted
        // with R.string.category, and the name field takes the category's name.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(app.getString(R.string.category, first.getName()),
                ((TextView) editor.findViewById(R.id.TV_category_name_f_expense)).getText().toString());
        assertEquals(first.getName(), ((EditText) editor.findViewById(R.id.ET_expense_name_f_expense)).getText().toString());
    }

    @Test
    public void expenseCategoryIsAddedUnderTheChosenParent() throws Exception {
        ActivitySelectCategory picker = Robolectric.buildActivity(ActivitySelectCategory.class).setup().get();
        picker.findViewById(R.id.IB_add_category_f_select_category).performClick();
        Dialog dialog = dialog(picker, DialogAddCategory.class);
        RecyclerView topCategories = dialog.findViewById(R.id.RV_category_list_d_add_category);
        // Food, then its own sub categories; OK (Next) keeps Food as the parent
        int food = names(new CategoryLab(app).getSubCategories(-1)).indexOf("Food");
        // The clicked row index is the position in the lab's top-category list, so the dialog must
        // list the categories in that same order.
        topCategories.findViewHolderForAdapterPosition(food).itemView.performClick();
        Button ok = (Button) dialog.findViewById(R.id.B_ok_d_add_category);
        assertEquals(app.getString(R.string.next_button), ok.getText().toString());
        ok.performClick();
        // After Next, OK stays hidden until a name is typed, and then shows again for the save.
        assertEquals(View.GONE, ok.getVisibility());
        ((EditText) dialog.findViewById(R.id.ET_category_name_d_add_category)).setText("Chai Stall");
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();

        assertEquals(app.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast());
        // The new category must be stored under ID 1, the Food row chosen above.
        assertTrue(names(new CategoryLab(app).getSubCategories(1)).contains("Chai Stall"));
    }

    @Test
    public void earningsCategoryIsChosen() throws Exception {
        ActivitySelectEarningsCategory picker = Robolectric.buildActivity(ActivitySelectEarningsCategory.class).setup().get();
        RecyclerView rows = picker.findViewById(R.id.RV_sub_category_f_select_earnings_category);
        // The earnings picker's list sits directly in the activity with no tabs, so the whole
        // window is laid out before row 0 is read.
        MainScreenTest.layout(picker.getWindow().getDecorView());
        EarningsCategory first = new EarningsCategoryLab(app).getSubCategories(-1).get(0);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.B_select_sub_cat_f_vp_sub_cat).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(first.getID(), ActivitySelectEarningsCategory.getCategoryFromIntent(shadowOf(picker).getResultIntent()));
    }

    @Test
    public void earningsCategoryIsAdded() throws Exception {
        ActivitySelectEarningsCategory picker = Robolectric.buildActivity(ActivitySelectEarningsCategory.class).setup().get();
        picker.findViewById(R.id.IB_add_category_f_select_category).performClick();
        Dialog dialog = dialog(picker, DialogAddEarningsCategory.class);
        ((EditText) dialog.findViewById(R.id.ET_category_name_d_add_earnings_category)).setText("Rent");
        // The earnings dialog has no parent step: a name and OK are enough, and the check looks
        // for the new category at the top level (parent -1).
        dialog.findViewById(R.id.B_ok_d_add_earnings_category).performClick();
        List<String> names = new ArrayList<>();
        for (EarningsCategory category : new EarningsCategoryLab(app).getSubCategories(-1)) {
            names.add(category.getName());
        }
        assertTrue(names.contains("Rent"));
    }

    /**
     * Searches the picker fragment's child fragments for the page whose mTopCategoryID matches,
     * lays it out and returns its view. It fails the test when nothing matches. Only pages the
     * ViewPager has already created are among the children.
     */
    static View page(FragmentActivity activity, int topCategoryID) {
        Fragment picker = activity.getSupportFragmentManager().findFragmentById(R.id.FL_fragment_container_a_host_s_frag);
        for (Fragment fragment : picker.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentVPSubCategory && ((FragmentVPSubCategory) fragment).mTopCategoryID == topCategoryID) {
                MainScreenTest.layout(fragment.getView());
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for " + topCategoryID);
    }

    static Dialog dialog(FragmentActivity activity, Class<?> type) {
        // DialogFragment.show commits asynchronously, so pending transactions are run first;
        // otherwise the dialog fragment would not be listed yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                Dialog dialog = ((android.support.v4.app.DialogFragment) fragment).getDialog();
                MainScreenTest.layout(dialog.getWindow().getDecorView());
                return dialog;
            }
        }
        throw new AssertionError(type + " is not shown");
    }

    /**
     * Collects the names in list order, so indexOf gives the list position and contains checks
     * membership.
     */
    static List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        return names;
    }
}
