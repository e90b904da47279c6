package com.renlera.track.activity.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Unread badges: the message tab shows the unread counts; showing a message page (the alarms first) resets its count. */
public class MsgFragmentTest extends AppTestCase {

    @Test
    public void switchingTabsResetsTheirCounts() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.main_msg_badge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("15", badge.getText().toString());   // 12 alarms and 3 notifications seeded

        main.findViewById(R.id.main_tab_msg).performClick();   // opens on the alarm page
        // Opening the alarm page clears only the 12 alarms, so the badge falls to the 3
        // notifications left.
        waitFor(() -> badge.getText().toString().equals("3"));
        // The reset must reach the server's unread count, not only the badge.
        assertEquals(0, server.state().reminds.get(MOBILE).get("报警消息").getAsInt());

        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(1).select();
        // With both counts at zero the badge hides instead of showing 0.
        waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(0, server.state().reminds.get(MOBILE).get("系统消息").getAsInt());
    }
}
