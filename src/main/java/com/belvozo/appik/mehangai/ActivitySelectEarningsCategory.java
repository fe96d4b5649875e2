/*
 * Hosts the earnings category picker fragment and returns the picked category's ID to the starting
 * activity.
 */
package com.belvozo.appik.mehangai;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ActivitySelectEarningsCategory extends ActivityHostSingleFragment {

    private static final String SELECTED_CATEGORY_ID_INTENT_EXTRA = "selected_category";

    public static Intent createNewIntent(Context context){
        return new Intent(context, ActivitySelectEarningsCategory.class);
    }

    @Override
    public Fragment createFragment() {
        return FragmentSelectEarningsCategory.createNewInstance();
    }

    /**
     * Stores the category ID under the private extra key, sets RESULT_OK and closes, so the
     * caller's result callback receives it.
     */
    public void makeAndSendResult(EarningsCategory category){
        Intent intent = new Intent();
        intent.putExtra(SELECTED_CATEGORY_ID_INTENT_EXTRA, category.getID());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns 0 when the extra is missing, indistinguishable from a category whose ID is 0.
     */
    public static int getCategoryFromIntent(Intent intent){
        return intent.getIntExtra(SELECTED_CATEGORY_ID_INTENT_EXTRA, 0);
    }
}
