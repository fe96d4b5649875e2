/*
 * Builds the intents that open the expense editor and chooses its fragment from them. When the
 * intent carries an expense UUID, the fragment loads that saved expense for update; otherwise it
 * starts a new expense under Category.DEFAULT_ID.
 */
package com.belvozo.appik.mehangai;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

/**
 * Hosts the expense editor: a new expense from createNewIntent, a saved one from
 * createIntentForUpdate.
 */
public class ActivityExpense extends ActivityHostSingleFragment {
    /**
     * The UUID goes in as a Serializable extra under this key, and createFragment reads it back
     * the same way.
     */
    private static final String EXPENSE_ID_INTENT_EXTRA = "com.belvozo.appik.mehangai.expense_id";

    public static Intent createNewIntent(Context context){
        return new Intent(context, ActivityExpense.class);
    }

    public static Intent createIntentForUpdate(Context context, UUID expenseID){
        return createNewIntent(context).putExtra(EXPENSE_ID_INTENT_EXTRA, expenseID);
    }

    @Override
    public Fragment createFragment() {
        UUID expenseID = (UUID) getIntent().getSerializableExtra(EXPENSE_ID_INTENT_EXTRA);
        // An intent from createNewIntent has no extra, so this is null and a new expense is
        // started.
        if (expenseID != null) {
            return FragmentExpense.createNewInstanceForUpdate(expenseID);
        }
        return FragmentExpense.createNewInstance(Category.DEFAULT_ID);
    }
}
