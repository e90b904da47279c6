/*
 * Checks that selecting the second page of the message tab lists the account's three system
 * notifications from the server, newest first, and that tapping a row starts MessageActivity
 * showing that notification. The list's row texts are read back and compared with what
 * MessageActivity displays, so the two screens must agree on both text and time format.
 */
package com.renlera.track.activity.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.activity.MainActivity;
import com.renlera.track.activity.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.renlera.track.activity.fragment.MsgAlarmFragmentTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J47: the system messages tab lists the account's notifications, newest first; a row opens it. */
public class MsgSysFragmentTest extends AppTestCase {

    @Test
    public void listsNotificationsAndOpensOne() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_msg).performClick();
        // Switching tabs is only possible once the pager has built the system page, so the test
        // waits until the page lookup shared with MsgAlarmFragmentTest finds a MsgSysFragment.
        waitFor(() -> page(main, MsgSysFragment.class) != null);
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(1).select();
        ListView list = page(main, MsgSysFragment.class).getView().findViewById(R.id.mListView);
        // Rows arrive from the server after the page opens, so the count is polled rather than
        // read at once.
        waitFor(() -> list.getCount() == 3);
        assertEquals("流量卡即将到期", row(list, 0, R.id.tvNo));
        assertEquals("系统维护通知", row(list, 1, R.id.tvNo));
        assertEquals("欢迎使用", row(list, 2, R.id.tvNo));

        // getView(0, null, list) builds a row view only to satisfy performItemClick; position 0 is
        // what picks the newest notification.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the captured intent, so it sees exactly the extras the list
        // put there for row 0.
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        assertEquals("您的设备 沪E77001 流量卡将在5天后到期，请及时充值。", ((TextView) message.findViewById(R.id.message_text)).getText().toString());
        // Both screens must render the notification time identically, so the check compares with
        // the row's own time text.
        assertEquals(row(list, 0, R.id.tvTime), ((TextView) message.findViewById(R.id.message_time)).getText().toString());
    }
}
