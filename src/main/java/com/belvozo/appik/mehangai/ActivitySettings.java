/*
 * Screen that only hosts the settings fragment; createNewIntent builds the intent that opens it.
 */
package com.belvozo.appik.mehangai;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ActivitySettings extends ActivityHostSingleFragment {

    public static Intent createNewIntent(Context context){
        return new Intent(context, ActivitySettings.class);
    }

    @Override
    public Fragment createFragment() {
        return FragmentSettings.createNewInstance();
    }
}
