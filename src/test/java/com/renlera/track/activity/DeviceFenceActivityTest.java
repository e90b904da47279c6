/*
 * Exercises one car's fence screen, opened with the DeviceModel that device/view.json returns for
 * that car. Fences are created through device-fence/save.json with a deviceIds list. The test then
 * checks rows and presses their in/out alarm boxes, and link() finds the stored fence-device link
 * so each press can be checked on the server. Other tests check that a switch after the second
 * page loads keeps one row per fence, and that a fence added here is bound to the car without
 * opening the device picker.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlera.track.R;
import com.renlera.track.model.DeviceModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J43, J44: one car's fences (围栏 in the car's menu). */
public class DeviceFenceActivityTest extends PickerTestCase {

    /** The car's fence screen, as its menu opens it with the car. */
    private DeviceFenceActivity open(String deviceId) throws Exception {
        // device/view.json is called with id set to deviceId, and Gson maps its JSON onto
        // DeviceModel by field name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceFenceActivity.class)
                .putExtra("intent_object", new Gson().fromJson(api("device/view.json", "id", deviceId), DeviceModel.class));
        return Robolectric.buildActivity(DeviceFenceActivity.class, intent).setup().get();
    }

    /**
     * Scans the server's fence-device links and returns the first that matches both ids, or null
     * when the car is not bound to that fence.
     */
    private JsonObject link(String fenceId, String deviceId) {
        for (JsonObject l : server.state().deviceFences) {
            if (fenceId.equals(l.get("fenceId").getAsString()) && deviceId.equals(l.get("deviceId").getAsString())) return l;
        }
        return null;
    }

    @Test
    public void turnFenceAlarmsOnAndOff() throws Exception {
        login();
        String home = api("device-fence/save.json", "fence.name", "家", "fence.province", "上海市", "fence.city", "上海市",
                "fence.ifInWarn", "true", "fence.ifOutWarn", "true", "deviceIds", "101").getAsJsonObject().get("fenceId").getAsString();
        String work = api("device-fence/save.json", "fence.name", "公司", "fence.province", "江苏省", "fence.city", "苏州市",
                "fence.ifInWarn", "true", "fence.ifOutWarn", "true", "deviceIds", "102").getAsJsonObject().get("fenceId").getAsString();
        DeviceFenceActivity car = open("101");
        waitFor(() -> car.mList.size() == 2);
        ListView list = (ListView) car.findViewById(R.id.mfence_list);
        // The fence saved last is row 0 although it is bound to car 102, not 101. Every fence is
        // listed, but only a bound one shows the fence_checked mark and checked alarm boxes.
        View workRow = row(list, 0), homeRow = row(list, 1);
        assertEquals("公司 江苏省-苏州市", text(workRow, R.id.fence_name) + " " + text(workRow, R.id.fence_address));
        assertFalse(((CheckBox) workRow.findViewById(R.id.fence_in)).isChecked());
        assertEquals(View.GONE, workRow.findViewById(R.id.fence_checked).getVisibility());
        assertTrue(((CheckBox) homeRow.findViewById(R.id.fence_out)).isChecked());
        assertEquals(View.VISIBLE, homeRow.findViewById(R.id.fence_checked).getVisibility());

        press((CheckBox) homeRow.findViewById(R.id.fence_out));
        toast("设置成功");
        // After the out box is unchecked, the link stays enabled with ifInWarn true and ifOutWarn
        // false. The raw JsonElements print as "true false true".
        assertEquals("true false true", link(home, "101").get("ifInWarn") + " " + link(home, "101").get("ifOutWarn") + " " + link(home, "101").get("enabled"));
        press((CheckBox) workRow.findViewById(R.id.fence_in));
        // Pressing a box on an unbound fence creates a new link, so the test waits for both the
        // server link and the row's deviceFence. Only the in alarm is on afterwards.
        waitFor(() -> link(work, "101") != null && car.mList.get(0).deviceFence != null);
        assertEquals("true false true", link(work, "101").get("ifInWarn") + " " + link(work, "101").get("ifOutWarn") + " " + link(work, "101").get("enabled"));
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.fence_in)).isChecked());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.fence_checked).getVisibility());
    }

    @Test
    public void switchAfterPagingKeepsOneRowPerFence() throws Exception {
        login();
        // Eleven fences bound to car 101 exceed the first page of ten, so a second page has to
        // load.
        for (int i = 1; i <= 11; i++) {
            api("device-fence/save.json", "fence.name", "围栏" + i, "fence.province", "上海市", "fence.ifInWarn", "true", "fence.ifOutWarn", "true", "deviceIds", "101");
        }
        DeviceFenceActivity car = open("101");
        waitFor(() -> car.mList.size() == 10);
        ListView list = (ListView) car.findViewById(R.id.mfence_list);
        row(list, 10);   // the last row shows: page 2 is loaded
        press((CheckBox) row(list, 0).findViewById(R.id.fence_in));
        // Row 0 starts with in-warn on, so the press turns it off; the model flag changing shows
        // the answer was applied to the row.
        waitFor(() -> !car.mList.get(0).deviceFence.ifInWarn);
        // Equal counts mean no fenceId appears twice; for example, 11 fences must give 11 rows
        // after the switch, not 12.
        assertEquals(car.mList.size(), car.mList.stream().map(f -> f.fenceId).distinct().count());
    }

    @Test
    public void addFenceForThisCar() throws Exception {
        login();
        DeviceFenceActivity car = open("103");
        click(car.findViewById(R.id.toolbar_right_btn));
        Intent toAdd = shadowOf(car).getNextStartedActivity();
        FenceSetInfoActivity add = Robolectric.buildActivity(FenceSetInfoActivity.class, toAdd).setup().get();
        // Opened from a car, the device line reads 当前设备 and clicking it starts no picker.
        assertEquals("当前设备", text(add, R.id.tvDevices));
        click(add.findViewById(R.id.tvDevices));
        assertNull(shadowOf(add).getNextStartedActivity());
        click(add.findViewById(R.id.btnConfirm));
        toast("请选择围栏位置！");
        pickPlace(add, "浙江省", "杭州市");
        click(add.findViewById(R.id.btnConfirm));
        toast("添加成功");
        // No fences existed before, so the only stored fence is the one just added, and its link
        // to car 103 must be enabled.
        JsonObject f = server.state().fences.values().iterator().next();
        assertEquals("浙江省 杭州市", f.get("province").getAsString() + " " + f.get("city").getAsString());
        assertTrue(link(f.get("fenceId").getAsString(), "103").get("enabled").getAsBoolean());
    }
}
