/*
 * Hosts the category picker fragment and hands the picked category's ID back to the activity that
 * started it.
 */
package com.belvozo.appik.mehangai;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ActivitySelectCategory extends ActivityHostSingleFragment {
    private static final String SELECTED_CATEGORY_ID_INTENT_EXTRA =
            "selected_category";

    public static Intent createNewIntent(Context context){
        return new Intent(context, ActivitySelectCategory.class);
    }

    @Override
    public Fragment createFragment() {
        return FragmentSelectCategory.createNewInstance();
    }

    /**
     * Stores the ID under the private extra key, marks the result OK and closes, so the caller
     * receives it in its result callback.
     */
    public void makeAndSendResult(Category selectedCategory){
        Intent i = new Intent();
        i.putExtra(SELECTED_CATEGORY_ID_INTENT_EXTRA, selectedCategory.getID());
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Returns 0 when the extra is absent, the same value a category with ID 0 gives.
     */
    public static int getCategoryFromIntent(Intent intent){
        return intent.getIntExtra(SELECTED_CATEGORY_ID_INTENT_EXTRA, 0);
    }
}
