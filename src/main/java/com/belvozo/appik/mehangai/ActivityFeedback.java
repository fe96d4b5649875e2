/*
 * Opens the feedback form: the host base class adds the fragment returned by createFragment when
 * the activity first starts.
 */
package com.belvozo.appik.mehangai;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Hosts the feedback form. It is opened through createNewIntent.
 */
public class ActivityFeedback extends ActivityHostSingleFragment {
    public static Intent createNewIntent(Context context){
        return new Intent(context, ActivityFeedback.class);
    }

    @Override
    public Fragment createFragment() {
        return FragmentFeedback.createNewInstance();
    }
}
