/*
 * Shows one car on its own map screen, opened with the car, the whole car list and its index. The
 * helper waits until the car card's control grid has an adapter. The tests move and rename the car
 * on the server to see the title and map follow it. They also empty the menu answer to get a grid
 * with no controls, ask for navigation before and after the own location is stored, and cut oil
 * through the password dialog, reading back the command the server recorded.
 */
package com.renlera.track.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.bdmap.BaiduLocManager;
import com.renlera.track.bdmap.MapUtils;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.util.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 one car on its own map; from its card J23 navigation (S9) and J28 cutting oil (S14). */
public class DeviceMapActivityTest extends AppTestCase {

    /**
     * Logs in itself, so each test starts from open(). Index 0 shows 沪A12345 and index 1 shows
     * 沪B66888.
     */
    private DeviceMapActivity open(int index) throws Exception {
        login();
        ArrayList<DeviceModel> cars = devices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceMapActivity.class)
                .putExtra("intent_object", cars.get(index)).putExtra("list", cars).putExtra("index", index);
        DeviceMapActivity activity = start(DeviceMapActivity.class, intent);
        // The card and its grid are found with windowView rather than the activity's own views.
        waitFor(() -> windowView(R.id.car_control) != null && ((GridView) windowView(R.id.car_control)).getAdapter() != null);
        return activity;
    }

    @Test
    public void followsTheCarFromDeviceView() throws Exception {
        DeviceMapActivity activity = open(0);
        BaiduMap map = ((MapView) activity.findViewById(R.id.home_mapview)).getMap();
        TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
        assertEquals("沪A12345", title.getText().toString());
        // Exactly one overlay exists both before and after the move, so a position update must not
        // add a second marker.
        assertEquals(1, map.getOverlays().size());
        assertEquals("沪A12345", ((TextView) windowView(R.id.car_card)).getText().toString());

        // the car moves and is renamed on the server: the 6 s poll of device/view follows it
        JsonObject car = server.state().devices.get("101");
        car.addProperty("lat", 31.2500);
        car.addProperty("name", "沪A54321");
        waitFor(() -> title.getText().toString().equals("沪A54321"));
        // The server's point is converted with the same MapUtils call the expectation uses, and
        // the map target must match it to within 1e-9.
        LatLng at = MapUtils.gpsToBdLatLng(new LatLng(31.2500, car.get("lng").getAsDouble()));
        assertEquals(at.latitude, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(1, map.getOverlays().size());
    }

    @Test
    public void menuAnswerWithoutDataShowsTheCardWithoutControls() throws Exception {
        // With menuCommon null, the menu answer has no data, yet the grid must still get an
        // adapter, just with zero items.
        server.state().menuCommon = null;
        open(0);
        assertEquals(0, ((GridView) windowView(R.id.car_control)).getAdapter().getCount());
    }

    @Test
    public void navigateOnceMyPositionIsKnown() throws Exception {
        DeviceMapActivity activity = open(1);
        clickItem((GridView) windowView(R.id.car_control), "导航");
        // Before any location is stored, tapping 导航 starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        SharedPref pref = new SharedPref(activity);
        // The callback is empty; the test only needs the "location" preference to be written.
        BaiduLocManager.getInstance(activity).startLocation(location -> {
        });
        waitFor(() -> pref.getString("location") != null);
        clickItem((GridView) windowView(R.id.car_control), "导航");
        Intent navi = shadowOf(activity).getNextStartedActivity();
        LatLng car = MapUtils.gpsToBdLatLng(new LatLng(31.2397, 121.4998));
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        // %f prints six decimals, so the URI must carry the origin as latlng:31.236200,121.480300.
        assertTrue(navi.getDataString(), navi.getDataString().contains(String.format("origin=latlng:%f,%f", 31.2362, 121.4803)));
        // The destination is the car's GPS point converted to Baidu coordinates, followed by the
        // URI-encoded plate as its name.
        assertTrue(navi.getDataString().contains(String.format("destination=latlng:%f,%f|name:%s", car.latitude, car.longitude,
                android.net.Uri.encode("沪B66888"))));
    }

    @Test
    public void cutOilSendsTheCommand() throws Exception {
        open(1);
        clickItem((GridView) windowView(R.id.car_control), "断油电");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_value)).setText(PASSWORD);
        ((CheckBox) dialog.findViewById(R.id.offoil_agree)).setChecked(true);
        // The password is filled and the agree box checked before OK. The command must then be
        // recorded for car 102 with controlType 断油电.
        click(dialog.findViewById(R.id.edittext_ok));
        waitFor(() -> "指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("102", server.state().commands.get(0).get("deviceId").getAsString());
        assertEquals("断油电", server.state().commands.get(0).get("controlType").getAsString());
        assertEquals("[]", server.state().plain.toString());   // password and token go over https only
    }
}
