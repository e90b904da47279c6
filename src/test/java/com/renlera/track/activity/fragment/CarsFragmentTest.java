/*
 * Checks the Cars tab of MainActivity. Each status tab's list shows the groups with their car
 * counts, car rows and their buttons start the device screens, and deleting a group moves its cars
 * into the default group. The helper tab logs in and builds the activity only on its first call in
 * a test, then switches the pager and waits until that tab's CarsFragment has rows. The helpers
 * list and row find the child fragment and the visible row by text. Because row only searches
 * children that are laid out, the screen is made tall enough for every row to exist.
 */
package com.renlera.track.activity.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.activity.DeviceMapActivity;
import com.renlera.track.activity.MainActivity;
import com.renlera.track.activity.MoreActivity;
import com.renlera.track.activity.TrackActivity;
import com.renlera.track.activity.TrajectoryActivity;
import com.renlera.track.model.DeviceModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16, J17: the Cars tab lists packet/list's groups per status tab; rows open the device screens; a group can be deleted. */
public class CarsFragmentTest extends AppTestCase {

    /**
     * Null until the first tab call in a test builds the activity; later calls reuse the same one.
     */
    private MainActivity main;

    /** The Cars tab's list for status tab i (0 all, 1 online, 2 offline, 3 inactive), loaded. */
    private CarsFragment tab(int i) throws Exception {
        if (main == null) {
            login();
            RuntimeEnvironment.setQualifiers("h2000dp");   // a tall screen shows every row
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.main_tab_cars).performClick();
        }
        // The Cars tab's CarsTabFragment sits in main_content; its ViewPager holds one
        // CarsFragment for each status.
        CarsTabFragment cars = (CarsTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        cars.mViewPager.setCurrentItem(i);
        // The pager may not have created the page yet, so the wait lasts until list finds it with
        // a view and its list has at least one child.
        waitFor(() -> list(cars, i) != null && list(cars, i).mListView.getChildCount() > 0);
        return list(cars, i);
    }

    /**
     * Matches a child fragment by its "intent_from" argument and needs a view. It returns null
     * while the pager has not created or has destroyed that page.
     */
    private static CarsFragment list(CarsTabFragment cars, int i) {
        for (Fragment f : cars.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("intent_from") == i && f.getView() != null) return (CarsFragment) f;
        return null;
    }

    /** The header or car row of the list showing this text in its name. */
    private static View row(CarsFragment f, String name) {
        // Only scans children that are laid out now, and compares by prefix, so "默认分组" matches a
        // header that reads "默认分组(2)".
        for (int k = 0; k < f.mListView.getChildCount(); k++) {
            View v = f.mListView.getChildAt(k);
            if (((TextView) v.findViewById(R.id.tvName)).getText().toString().startsWith(name)) return v;
        }
        return null;
    }

    /**
     * Clicks the view and returns the class of the next started activity, taking it off the queue
     * so the next check sees only new starts.
     */
    private String started(View v) {
        v.performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsListGroupsByStatusAndRowsOpenTheDeviceScreens() throws Exception {
        CarsFragment all = tab(0);
        // A header shows the group's car count in brackets: two cars in the default group and
        // three in the other group on the all tab.
        assertEquals("默认分组(2)", ((TextView) row(all, "默认分组").findViewById(R.id.tvName)).getText().toString());
        assertEquals("公司车队(3)", ((TextView) row(all, "公司车队").findViewById(R.id.tvName)).getText().toString());
        View car = row(all, "沪B66888");
        assertEquals(DeviceMapActivity.class.getName(), started(car));
        assertEquals(TrackActivity.class.getName(), started(car.findViewById(R.id.btnAlarm)));
        assertEquals(TrajectoryActivity.class.getName(), started(car.findViewById(R.id.btnLocal)));
        car.findViewById(R.id.btnMore).performClick();
        android.content.Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("沪B66888", ((DeviceModel) more.getSerializableExtra("intent_object")).name);
        // The More screen receives the car's DeviceModel and an "index" extra of 1.
        assertEquals(1, more.getIntExtra("index", -1));

        // the group's arrow folds and unfolds it, as a tap on its row does
        row(all, "公司车队").findViewById(R.id.btnNav).performClick();
        // Group position 1 is the second header, the one just tapped.
        assertFalse(all.mListView.isGroupExpanded(1));
        row(all, "公司车队").findViewById(R.id.btnNav).performClick();
        assertTrue(all.mListView.isGroupExpanded(1));

        // Tapping an inactive car only shows a toast, and no activity is started.
        row(all, "沪D55210").performClick();
        waitFor(() -> "该设备未激活".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Each status tab recounts per group. The inactive tab shows one car in the second group,
        // and that car is the inactive one.
        assertEquals("公司车队(1)", ((TextView) row(tab(3), "公司车队").findViewById(R.id.tvName)).getText().toString());
        assertEquals("沪D55210", ((TextView) row(tab(3), "沪D55210").findViewById(R.id.tvName)).getText().toString());
        assertEquals("默认分组(2)", ((TextView) row(tab(1), "默认分组").findViewById(R.id.tvName)).getText().toString());
        assertEquals("公司车队(1)", ((TextView) row(tab(2), "公司车队").findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void deletingAGroupMovesItsCarsToTheDefaultGroup() throws Exception {
        CarsFragment all = tab(0);
        row(all, "公司车队").findViewById(R.id.btnDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        // Deleting the group removes its header, and the default group grows from 2 to 5 with the
        // other group's three cars.
        waitFor(() -> row(all, "公司车队") == null && row(all, "默认分组(5)") != null);
        // The server's packet list must no longer hold the deleted group's id "2".
        assertFalse(server.state().packets.containsKey("2"));
    }
}
