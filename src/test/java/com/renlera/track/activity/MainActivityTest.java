/*
 * Checks MainActivity's bottom tabs and adding a device group from the Cars tab. shown() finds the
 * added, visible fragment. carsList() searches that fragment's child fragments for the status page
 * whose intent_from argument matches the tab, and groups() reads group names from its adapter. Tab
 * switches must remove the car card opened from a map marker and bring it back on Home. A new
 * group must be trimmed, appended to the open list, stored with an id, and appear in a status list
 * loaded later.
 */
package com.renlera.track.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.activity.fragment.CarsTabFragment;
import com.renlera.track.activity.fragment.HomeFragment;
import com.renlera.track.activity.fragment.MineFragment;
import com.renlera.track.activity.fragment.MsgFragment;
import com.renlera.track.model.DeviceGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** MainActivity's tabs and, from the Cars tab, J18 adding a device group. */
public class MainActivityTest extends AppTestCase {

    /**
     * Set by each test before shown() or carsList() is called.
     */
    private MainActivity main;

    /**
     * Returns the first fragment that is added and not hidden, or null if there is none; each tab
     * assertion relies on this being the tab just clicked.
     */
    private Fragment shown() {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.isAdded() && !f.isHidden())
                return f;
        return null;
    }

    /** The Cars tab's list of groups for one status tab (0 all ... 3 inactive), once it is shown. */
    private ExpandableListView carsList(int tab) {
        // getFragments() may return null before any child page exists, so an empty list is
        // iterated instead, and null is returned until the wanted page has a view.
        List<Fragment> pages = shown().getChildFragmentManager().getFragments();
        for (Fragment f : pages == null ? new ArrayList<Fragment>() : pages)
            if (f.getArguments().getInt("intent_from") == tab && f.getView() != null)
                return (ExpandableListView) f.getView().findViewById(R.id.mListView);
        return null;
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            names.add(((DeviceGroup) adapter.getGroup(i)).name);
        return names;
    }

    @Test
    public void tabsSwitchAndTheCarCardGoesWithTheHomeTab() throws Exception {
        login();
        main = start(MainActivity.class, null);
        BaiduMap map = ((MapView) main.findViewById(R.id.home_mapview)).getMap();
        waitFor(() -> !map.getOverlays().isEmpty());
        // Clicking the first marker opens the car card in its own window.
        map.clickMarker((Marker) map.getOverlays().get(0));
        waitFor(() -> windowView(R.id.car_card) != null);

        click(main.findViewById(R.id.main_tab_cars));
        assertTrue(shown() instanceof CarsTabFragment);
        // Leaving the Home tab removes the card.
        assertNull(windowView(R.id.car_card));
        click(main.findViewById(R.id.main_tab_msg));
        assertTrue(shown() instanceof MsgFragment);
        click(main.findViewById(R.id.main_tab_mine));
        assertTrue(shown() instanceof MineFragment);
        assertTrue(main.findViewById(R.id.main_tab_mine).isSelected());
        click(main.findViewById(R.id.main_tab_home));
        assertTrue(shown() instanceof HomeFragment);
        // Returning to Home shows the card of the same car again.
        assertEquals("沪A12345", ((TextView) windowView(R.id.car_card)).getText().toString());
    }

    @Test
    public void addGroupFromTheCarsTab() throws Exception {
        login();
        main = start(MainActivity.class, null);
        click(main.findViewById(R.id.main_tab_cars));
        // The all tab starts with two groups from the server.
        waitFor(() -> carsList(0) != null && groups(carsList(0)).size() == 2);
        ExpandableListView all = carsList(0);

        click(shown().getView().findViewById(R.id.toolbar_right_btn));
        assertEquals("添加分组", ((TextView) windowView(R.id.title)).getText().toString());
        ((EditText) windowView(R.id.popup_group_name)).setText(" 夜班车队 ");
        click(windowView(R.id.popup_confirm));
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The popup is gone after success.
        assertNull(windowView(R.id.popup_group_name));
        assertEquals("夜班车队", groups(all).get(2));
        // The new packet is found by name among all stored packets and must have been given a
        // packetId.
        JsonObject stored = server.state().packets.values().stream()
                .filter(p -> "夜班车队".equals(p.get("name").getAsString())).findFirst().get();
        assertNotNull(stored.get("packetId"));

        // a list loaded afterwards (the inactive tab) gets it from packet/list
        ((TabLayout) shown().getView().findViewById(R.id.cars_tabLayout)).getTabAt(3).select();
        // Requiring carsList(3) to be non-null also waits for the selected tab's page to create
        // its view.
        waitFor(() -> carsList(3) != null && groups(carsList(3)).contains("夜班车队"));
    }
}
