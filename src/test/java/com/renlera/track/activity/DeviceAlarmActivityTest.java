/*
 * Checks the alarm list of one car. A DeviceModel carrying only a device id is passed as the
 * "intent_object" extra. The test then waits until car 102's three alarms arrive and reads back
 * each row's status, fence or speed line, plate and address. Opening car 104 must leave the
 * loading view visible, with its second child reading the empty-state text.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.model.DeviceModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** J45: one car's alarm records, newest first, with their fence or speed lines; none shows the empty state. */
public class DeviceAlarmActivityTest extends AppTestCase {

    /**
     * Only deviceId is set on the model, so every field the rows show has to be fetched by the
     * screen itself.
     */
    private DeviceAlarmActivity open(String deviceId) {
        DeviceModel car = new DeviceModel();
        car.deviceId = deviceId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAlarmActivity.class).putExtra("intent_object", car);
        return Robolectric.buildActivity(DeviceAlarmActivity.class, intent).setup().get();
    }

    @Test
    public void listsOneCarsAlarms() throws Exception {
        login();
        DeviceAlarmActivity alarms = open("102");
        ListView list = (ListView) alarms.findViewById(R.id.device_alarm);
        // Row 0 is a fence-out alarm and row 2 a speed alarm, so both kinds of second line are
        // covered.
        waitFor(() -> list.getCount() == 3);
        assertEquals("出围栏报警", row(list, 0, R.id.tvStatus));
        assertEquals("围栏范围：上海市上海市", row(list, 0, R.id.tvText));
        assertEquals("名称：沪B66888", row(list, 0, R.id.tvCarLicense));
        assertEquals("报警地址：上海市浦东新区陆家嘴环路1000号", row(list, 0, R.id.msg_address));
        assertEquals("进围栏报警", row(list, 1, R.id.tvStatus));
        assertEquals("车辆时速：85.7km/h", row(list, 2, R.id.tvText));

        ViewGroup empty = (ViewGroup) open("104").findViewById(R.id.loading_view);   // a car without alarms
        TextView state = (TextView) empty.getChildAt(1);
        waitFor(() -> state.getText().toString().equals("暂无数据"));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
