/*
 * Builds the intents that open the earnings editor and chooses its fragment from them. When the
 * intent carries an earnings UUID, the fragment loads that saved entry for update; otherwise it
 * starts a new entry under EarningsCategory.DEFAULT_ID.
 */
package com.belvozo.appik.mehangai;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

/**
 * Hosts the earnings editor: new earnings from createNewIntent, saved ones from
 * createIntentForUpdate.
 */
public class ActivityEarnings extends ActivityHostSingleFragment {
    /**
     * The UUID is stored as a Serializable extra under this key, and createFragment reads it back
     * the same way.
     */
    private static final String EARNINGS_ID_INTENT_EXTRA = "com.belvozo.appik.mehangai.earnings_id";

    public static Intent createNewIntent(Context context){
        return new Intent(context, ActivityEarnings.class);
    }

    public static Intent createIntentForUpdate(Context context, UUID earningsID){
        return createNewIntent(context).putExtra(EARNINGS_ID_INTENT_EXTRA, earningsID);
    }

    @Override
    public Fragment createFragment() {
        UUID earningsID = (UUID) getIntent().getSerializableExtra(EARNINGS_ID_INTENT_EXTRA);
        // An intent from createNewIntent has no extra, so the lookup yields null and a new entry
        // is started.
        if (earningsID != null) {
            return FragmentEarnings.createNewInstanceForUpdate(earningsID);
        }
        return FragmentEarnings.createNewInstance(EarningsCategory.DEFAULT_ID);
    }
}
