/*
 * Shows a swipeable set of widget help pages, each an icon with text, with tabs that follow the
 * pager and a button that closes the host activity. onCreate builds the page list once and retains
 * the instance, while onCreateView rebuilds the pager, tabs and button each time the view is
 * created. The pager adapter turns each SplashMessage into a FragmentVPSplashScreen on demand, and
 * reads the shared list for both the page content and the page count.
 */
package com.belvozo.appik.mehangai;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class FragmentWidgetInfo extends VisibleFragment {


    Button mBOk;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    List<SplashMessage> mSplashMessages;


    public static Fragment createNewInstance() {
        return new FragmentWidgetInfo();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pages appear in the order they are added here.
        mSplashMessages = new ArrayList<>();

        SplashMessage aSplashMessage = new SplashMessage(R.drawable.about_widget1, getString(R.string.widget_info_1));
        mSplashMessages.add(aSplashMessage);

        aSplashMessage = new SplashMessage(R.drawable.mehangai_widget_preview, getString(R.string.widget_info_3));
        mSplashMessages.add(aSplashMessage);


        aSplashMessage = new SplashMessage(R.drawable.about_widget2, getString(R.string.widget_info_2));
        mSplashMessages.add(aSplashMessage);

        // With the instance retained, onCreate does not run again on a configuration change, so
        // the new view reuses the list built here.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_info, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.VP_f_widget_info);
        mTabLayout = (TabLayout) view.findViewById(R.id.TL_f_widget_info);
        mBOk = (Button) view.findViewById(R.id.B_back_f_widget_info);

        MyViewPagerAdapter aMyViewPagerAdapter =
                new MyViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(aMyViewPagerAdapter);


        mTabLayout.setupWithViewPager(mViewPager);

        mBOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }

    /**
     * A state pager adapter may destroy page fragments that leave the screen, keeping only their
     * saved state, and calls getItem again to rebuild them.
     */
    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            SplashMessage aSplashMessage = mSplashMessages.get(position);
            return FragmentVPSplashScreen.createNewInstance(aSplashMessage.getMessageIconId(), aSplashMessage.getMessageText());
        }

        @Override
        public int getCount() {
            return mSplashMessages.size();
        }
    }

    public class MySpinnerAdapter extends ArrayAdapter<String> {
        public MySpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull String[] objects) {
            super(context, resource, objects);
        }
    }

}
