/*
 * Screen that only hosts the widget info fragment; createNewIntent returns the intent that
 * launches it.
 */
package com.belvozo.appik.mehangai;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ActivityWidgetInfo extends ActivityHostSingleFragment {
    public static Intent createNewIntent(Context context){
        return new Intent(context, ActivityWidgetInfo.class);
    }

    @Override
    public Fragment createFragment() {
        return FragmentWidgetInfo.createNewInstance();
    }
}
