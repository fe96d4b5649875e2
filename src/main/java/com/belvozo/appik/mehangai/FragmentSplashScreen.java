/*
 * Shows the introduction screens as swipeable pages, one per SplashMessage, with a TabLayout tied
 * to the pager. The messages are built in onCreate, and the pager adapter turns each one into a
 * FragmentVPSplashScreen page. The OK button turns the notification preference on, sets the alarm,
 * opens ActivityMain and finishes the current activity.
 */
package com.belvozo.appik.mehangai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

import java.util.ArrayList;
import java.util.List;

public class FragmentSplashScreen extends VisibleFragment {

    ViewPager mViewPager;
    TabLayout mTabLayout;
    Button mBOk;

    List<SplashMessage> mSplashMessages;

    public static Fragment createNewInstance(){
        return new FragmentSplashScreen();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Lets add all our splash screen messages.
        mSplashMessages = new ArrayList<>();
        mSplashMessages.add(new SplashMessage(R.drawable.wallet,getString(R.string.expense_tracker_intro)));
        mSplashMessages.add(new SplashMessage(R.drawable.cart,getString(R.string.expense_tracker_record_expense)));
        mSplashMessages.add(new SplashMessage(R.drawable.restaurant,getString(R.string.expense_tracker_spent_with)));
        mSplashMessages.add(new SplashMessage(R.drawable.presentation,getString(R.string.expense_tracker_report)));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);


        mViewPager = (ViewPager) view.findViewById(R.id.VP_f_splash_screen);
        mTabLayout = (TabLayout) view.findViewById(R.id.TL_f_splash_screen);
        mBOk = (Button) view.findViewById(R.id.B_next_f_splash_screen);

        // The child fragment manager keeps the page fragments owned by this fragment.
        mViewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager()));
        // Creates one tab per page as a position indicator; the tabs carry no titles because the
        // adapter does not override getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        mBOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Turn the notification preference on.
                UserSettingPreference.setShowNotificationPreference(getActivity(),true);

                //Lets start the alarm
                AlarmLab alarmLab = new AlarmLab(getActivity());
                alarmLab.setNotificationAlarm();

                //Fire the Main Activity
                Intent intent = new Intent(getActivity(),ActivityMain.class);
                startActivity(intent);
                // Finishing removes the current activity from the back stack, so pressing back in
                // ActivityMain does not return here.
                getActivity().finish();
            }
        });
        return view;
    }

    public class MySpinnerAdapter extends ArrayAdapter<String>{

        /**
         * Passes its arguments straight to ArrayAdapter with no changes.
         */
        public MySpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull String[] objects) {
            super(context, resource, objects);
        }
    }

    public class MyViewPagerAdapter extends FragmentStatePagerAdapter{

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives only the icon resource ID and the text, which travel in that
            // page's arguments.
            SplashMessage splashMessage = mSplashMessages.get(position);
            return FragmentVPSplashScreen.createNewInstance(splashMessage.getMessageIconId(),splashMessage.getMessageText());
        }

        @Override
        public int getCount() {
            return mSplashMessages.size();
        }
    }
}
