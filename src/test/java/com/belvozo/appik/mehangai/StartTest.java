/*
 * Drives the splash screen through creation, resume and display on a 360 by 640 dp xhdpi screen,
 * as on a fresh install, and checks that the intro pager and its tabs both hold four pages with
 * the intro text on the first one. It then saves a PNG of the whole window. Finally it presses the
 * next button and checks its four effects: the app is marked initialised, an alarm is scheduled,
 * the main screen is started and the splash screen finishes.
 */
package com.belvozo.appik.mehangai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device does on a fresh install and writes a picture of the first screen
 * (the first-run intro) to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void firstRunShowsTheIntroAndOkTurnsTheReminderOnAndOpensTheMainScreen() throws Exception {
        // visible() attaches the window, so the views are measured and laid out; writePicture
        // needs the decor view's real width and height.
        ActivityController<ActivitySplashScreen> controller =
                Robolectric.buildActivity(ActivitySplashScreen.class).setup().visible();
        ActivitySplashScreen activity = controller.get();
        // Runs posted main-thread work, such as the pager creating its pages, before the views are
        // looked up.
        ShadowLooper.idleMainLooper();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.VP_f_splash_screen);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.TL_f_splash_screen);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, tabs.getTabCount());
        // Takes the pager's first child as the page at position 0, since that page is the first
        // one added.
        TextView message = (TextView) pager.getChildAt(0).findViewById(R.id.TV_message_f_vp_splash_screen);
        assertEquals(activity.getString(R.string.expense_tracker_intro), message.getText().toString());

        // The picture is taken before the click, because the click is expected to finish the
        // activity.
        writePicture(activity.getWindow().getDecorView(), "start.png");

        activity.findViewById(R.id.B_next_f_splash_screen).performClick();
        assertTrue(UserSettingPreference.isAppInitialized(activity));
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Any alarm set through the manager counts, not one particular alarm.
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void writePicture(View view, String name) throws Exception {
        // The screenshot.dir system property overrides the default folder, which is relative to
        // the working directory.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        // The result of mkdirs is ignored; if the folder is missing, the FileOutputStream below
        // throws instead.
        dir.mkdirs();
        // ARGB_8888 uses four bytes per pixel; at xhdpi's scale of 2, the configured screen is
        // about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
