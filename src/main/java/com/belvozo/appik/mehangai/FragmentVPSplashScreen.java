/*
 * Displays one introduction page, an icon and a message, taken from its arguments.
 * createNewInstance stores both values in a Bundle, onCreate rebuilds a SplashMessage from that
 * Bundle, and onCreateView puts the message into the inflated image and text views.
 */
package com.belvozo.appik.mehangai;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FragmentVPSplashScreen extends Fragment{
    ImageView mImageView;
    TextView mTVMessageText;
    SplashMessage mSplashMessage;

    private static final String BUNDLE_KEY_MESSAGE_ICON_ID = "message_icon_id";
    private static final String BUNDLE_KEY_MESSAGE_TEXT = "message_text";


    /**
     * The values go into the arguments Bundle rather than fields so that they are still there when
     * a FragmentStatePagerAdapter restores or recreates this page.
     */
    public static Fragment createNewInstance(int messageIconId,String messageText){
        Bundle b = new Bundle();
        b.putInt(BUNDLE_KEY_MESSAGE_ICON_ID,messageIconId);
        b.putString(BUNDLE_KEY_MESSAGE_TEXT,messageText);

        FragmentVPSplashScreen fragmentVPSplashScreen = new FragmentVPSplashScreen();
        fragmentVPSplashScreen.setArguments(b);
        return fragmentVPSplashScreen;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the page falls back to the launcher icon and the app name.
        if(getArguments() != null){
            mSplashMessage = new SplashMessage(getArguments().getInt(BUNDLE_KEY_MESSAGE_ICON_ID),getArguments().getString(BUNDLE_KEY_MESSAGE_TEXT));
        }else {
            mSplashMessage = new SplashMessage(R.mipmap.ic_launcher,getString(R.string.app_name));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vp_f_splash_screen, container, false);

        mImageView = (ImageView) view.findViewById(R.id.IV_f_vp_splash_screen);
        mTVMessageText = (TextView) view.findViewById(R.id.TV_message_f_vp_splash_screen);

        // mSplashMessage is set in onCreate, which runs before onCreateView, so it is never null
        // here.
        mImageView.setImageResource(mSplashMessage.getMessageIconId());
        mTVMessageText.setText(mSplashMessage.getMessageText());

        return view;
    }
}
