package com.belvozo.appik.mehangai;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base for the screens that show a single fragment. Subclasses only say which fragment that is.
 */
public abstract class ActivityHostSingleFragment extends AppCompatActivity {

    public abstract Fragment createFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_single_fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.FL_fragment_container_a_host_s_frag);
        // On recreation the manager restores the existing fragment, so a new one is added only
        // when none is present.
        if (fragment == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.FL_fragment_container_a_host_s_frag, createFragment())
                    .commit();
        }
    }
}
