/*
 * Launch gate that sets the process's time zone and locale defaults, then branches on whether the
 * app is initialized. An initialized app counts one more open, starts the main screen and closes
 * this one. Otherwise the splash fragment is shown in the single-fragment container.
 */
package com.belvozo.appik.mehangai;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

import java.util.Locale;
import java.util.TimeZone;

public class ActivitySplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeZone.setDefault(TimeZone.getTimeZone("IST"));
        Locale.setDefault(new Locale("en", "IN"));
        if(UserSettingPreference.isAppInitialized(this)) {
            UserSettingPreference.increaseAppOpenCount(this);
            startActivity(new Intent(this, ActivityMain.class));
            // Closing here keeps Back on the main screen from returning to this gate.
            finish();
        } else {
            setContentView(R.layout.activity_host_single_fragment);
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.FL_fragment_container_a_host_s_frag);
            // The fragment is added only when the container is empty, so a recreated activity
            // keeps its restored fragment instead of stacking a second one.
            if (fragment == null){
                fragment = FragmentSplashScreen.createNewInstance();
                fragmentManager.beginTransaction()
                        .add(R.id.FL_fragment_container_a_host_s_frag, fragment)
                        .commit();
            }
        }
    }
}
