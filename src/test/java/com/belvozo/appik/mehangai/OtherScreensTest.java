/*
 * Checks two secondary screens. On the widget how-to, both the pager and its tabs have three pages
 * and the back button finishes the activity. On feedback, the spinner choices and typed text end
 * up in an email send intent wrapped in a chooser, and the sub-type spinner appears only for the
 * second type.
 */
package com.belvozo.appik.mehangai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The widget how-to pages and sending feedback. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetHowToShowsItsThreePagesAndBackCloses() {
        ActivityWidgetInfo activity = Robolectric.buildActivity(ActivityWidgetInfo.class).setup().get();
        // The pager adapter and the tab layout must agree on the page count.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.VP_f_widget_info)).getAdapter().getCount());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.TL_f_widget_info)).getTabCount());
        activity.findViewById(R.id.B_back_f_widget_info).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackStartsAnEmailChooserWithTheTypeSubTypeAndText() {
        ActivityFeedback activity = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        String[] types = app.getResources().getStringArray(R.array.main_feedback_type_list);
        String[] subTypes = app.getResources().getStringArray(R.array.error_sub_description_feedback_list);
        // Picking type index 1 shows the sub-type spinner; picking index 0 at the end hides it
        // again.
        EditorTest.select(activity, R.id.S_feedback_type, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.S_feedback_sub_type).getVisibility());
        EditorTest.select(activity, R.id.S_feedback_sub_type, 2);
        EditorTest.type(activity, R.id.ET_description_f_feedback, "The total is off");
        activity.findViewById(R.id.B_send_f_feedback).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(types[1], mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(subTypes[2], mail.getStringExtra(Intent.EXTRA_TITLE));
        // The body is the chosen sub-type, a newline, then the typed description.
        assertEquals(subTypes[2] + "\nThe total is off", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The one recipient comes from a string resource.
        assertArrayEquals(new String[]{app.getString(R.string.feedback_email_id)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        EditorTest.select(activity, R.id.S_feedback_type, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.S_feedback_sub_type).getVisibility());
    }
}
