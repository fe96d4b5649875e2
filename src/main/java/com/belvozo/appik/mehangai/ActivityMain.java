/*
 * Main screen wiring. onCreate pairs a ViewPager with a TabLayout over two report pages, then may
 * show the rate dialog based on the open count, which this code only reads. The options menu
 * starts the expense and earnings editors, settings, widget info and feedback screens through
 * their createNewIntent factories.
 */
package com.belvozo.appik.mehangai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

/**
 * The main screen: the expense and earnings reports as two tabs, a menu to add entries and to
 * open the other screens, and the rate prompt.
 */
public class ActivityMain extends AppCompatActivity {

    /** The rate prompt shows on every open count that is a multiple of this. */
    public static final int RATE_APP_PROMPT_OPEN_COUNT = 5;

    /**
     * Tag under which the rate dialog is added to the framework fragment manager.
     */
    private static final String RATE_APP_DIALOG_FRAGMENT_KEY = "com.belvozo.appik.mehangai.DIALOG_RATE_APP_FRAGMENT_KEY";

    public static Intent createNewIntent(Context context){
        return new Intent(context, ActivityMain.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = (ViewPager) findViewById(R.id.VP_a_main);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.TL_a_main);
        // The report fragments retain their instance, so they live in the activity's own manager.
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        // The tabs take their labels from the adapter's getPageTitle, so the page order there is
        // also the tab order.
        tabLayout.setupWithViewPager(viewPager);

        int openCount = UserSettingPreference.getAppOpenCount(this);
        // The savedInstanceState check keeps the prompt from showing again on recreation, when a
        // restored dialog already exists. With RATE_APP_PROMPT_OPEN_COUNT at 5, counts 5, 10 and
        // 15 prompt while 7 does not. A count of 0 is excluded explicitly because 0 % 5 is also 0.
        if (savedInstanceState == null && UserSettingPreference.getShowRateAppPreference(this)
                && openCount > 0 && openCount % RATE_APP_PROMPT_OPEN_COUNT == 0) {
            // A framework DialogFragment, so it goes through the framework manager.
            DialogShowRateApp.createNewInstance().show(getFragmentManager(), RATE_APP_DIALOG_FRAGMENT_KEY);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; any other item falls through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.Menu_add_expense_a_main:
                startActivity(ActivityExpense.createNewIntent(this));
                return true;
            case R.id.Menu_add_earnings_a_main:
                startActivity(ActivityEarnings.createNewIntent(this));
                return true;
            case R.id.Menu_settings_a_main:
                startActivity(ActivitySettings.createNewIntent(this));
                return true;
            case R.id.Menu_widget_info_a_main:
                startActivity(ActivityWidgetInfo.createNewIntent(this));
                return true;
            case R.id.Menu_feedback_a_main:
                startActivity(ActivityFeedback.createNewIntent(this));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two fixed pages: position 0 is expenses and any other position is earnings. getItem and
     * getPageTitle must keep the same order.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position is
            // already in the manager, so a new instance is not built on every swipe.
            return position == 0 ? FragmentMainExpense.createNewInstance() : FragmentMainEarnings.createNewInstance();
        }

        @Override
        public int getCount() {
            // This count matches the two branches in getItem and getPageTitle. A larger count
            // would map every extra position to earnings.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.expenses : R.string.earnings);
        }
    }
}
