/*
 * Checks the alarm list on the message tab. The first page holds ten rows, a plate search narrows
 * it, and scrolling to the end of a two-page search loads two more rows. Clearing the search goes
 * back to the first page with an empty field, and a row opens the detail screen for its car. Once
 * the server forgets the token, a search shows the expired message, finishes MainActivity, starts
 * LoginActivity and removes the stored token. The helper page finds the tab's child fragment by
 * type inside MsgFragment and returns null until it exists.
 */
package com.renlera.track.activity.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.activity.DeviceDetailActivity;
import com.renlera.track.activity.LoginActivity;
import com.renlera.track.activity.MainActivity;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J46: the alarm messages tab: search, load more, clear, a row opens the car; "-9" logs out. */
public class MsgAlarmFragmentTest extends AppTestCase {

    /**
     * Looks only inside MsgFragment's child fragments and returns the first instance of the given
     * type.
     */
    static Fragment page(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MsgFragment)
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (type.isInstance(c)) return c;
        return null;
    }

    @Test
    public void searchPageClearOpenAndLogout() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_msg).performClick();
        waitFor(() -> page(main, MsgAlarmFragment.class) != null);
        View root = page(main, MsgAlarmFragment.class).getView();
        ListView list = root.findViewById(R.id.mListView);
        EditText search = root.findViewById(R.id.etSearch);
        // The first page holds ten alarms.
        waitFor(() -> list.getCount() == 10);
        assertEquals("车辆时速：96.5km/h", row(list, 0, R.id.tvText));

        // Searching "沪C" narrows the list to three alarms; the first is a power-cut alarm.
        search.setText("沪C");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getCount() == 3);
        assertEquals("IMEI: 868120145230103", row(list, 0, R.id.tvNo));
        assertEquals("断电报警", row(list, 0, R.id.tvStatus));
        assertEquals("围栏范围：江苏省苏州市", row(list, 1, R.id.tvText));

        search.setText("报警");   // every alarm: two pages
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getCount() == 10);
        // Selecting the last row triggers loading the next page, which adds two rows for twelve in
        // all.
        list.setSelection(9);
        waitFor(() -> list.getCount() == 12);
        list.setSelection(0);
        root.findViewById(R.id.search_clear).performClick();   // S6: back to the first page of all alarms
        // Waits for the reload to replace the twelve rows, then expects exactly the first page of
        // ten.
        waitFor(() -> list.getCount() != 12);
        assertEquals(10, list.getCount());
        assertEquals("", search.getText().toString());

        // performItemClick needs a view, so the adapter builds row 0. That row must open
        // DeviceDetailActivity for car 101.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", ((DeviceModel) detail.getSerializableExtra("intent_object")).deviceId);

        server.state().tokens.clear();   // the token is no longer valid
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An expired token finishes MainActivity. The loading view's second child shows the
        // message, the next start is LoginActivity, and user_token is removed.
        waitFor(() -> main.isFinishing());
        assertEquals("登录已失效，请重新登录", ((TextView) ((ViewGroup) root.findViewById(R.id.loading_view)).getChildAt(1)).getText().toString());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(new SharedPref(main).getString("user_token"));
    }
}
