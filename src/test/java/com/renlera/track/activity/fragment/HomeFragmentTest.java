/*
 * Tests the home map tab. After login, MainActivity's Baidu map must show four car markers near
 * the stored location, and the tests use those markers and the card a marker opens. openHome sets
 * the shared activity and map fields. openCardGrid taps a marker, waits for the filled card and
 * returns its control grid, from which the tests open dialogs and check the server's commands and
 * device records. Marker kinds are compared through each icon's most frequent opaque colour.
 * Logout is forced by clearing the server's tokens before a refresh.
 */
package com.renlera.track.activity.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.activity.LoginActivity;
import com.renlera.track.activity.MainActivity;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.util.SharedPref;
import com.renlera.track.widget.MovePacketDialog;
import com.renlera.track.widget.WakeSleepDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 cars on the home map, J14 a car's card, J28 cutting oil from the card. */
public class HomeFragmentTest extends AppTestCase {

    /**
     * Set by openHome at the start of each test, together with map.
     */
    private MainActivity main;
    private BaiduMap map;

    /**
     * Four overlays is the number of markers this test data yields around the start position;
     * every test waits for it before acting.
     */
    private void openHome() throws Exception {
        login();
        main = start(MainActivity.class, null);
        map = ((MapView) main.findViewById(R.id.home_mapview)).getMap();
        waitFor(() -> map.getOverlays().size() == 4);
    }

    /**
     * Reads each overlay's "info" DeviceModel, in overlay order, which is the order the tests
     * index markers by.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Overlay o : map.getOverlays())
            names.add(((DeviceModel) o.getExtraInfo().getSerializable("info")).name);
        return names;
    }

    /** The colour most opaque pixels of the car's marker have. */
    private int markerColour(int index) {
        Bitmap b = ((Marker) map.getOverlays().get(index)).getIcon().getBitmap();
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // Counts fully opaque pixels only, so the transparent background and soft edges do
                // not outvote the body colour.
                if (Color.alpha(b.getPixel(x, y)) == 255)
                    counts.merge(b.getPixel(x, y), 1, Integer::sum);
            }
        }
        // Returns the colour with the highest count; a tie goes to whichever entry the HashMap
        // yields first.
        return Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
    }

    /**
     * Looks the view up through windowView, so views in the card's window are found as well as the
     * activity's.
     */
    private static String text(int id) {
        return ((TextView) windowView(id)).getText().toString();
    }

    /** Taps the car's marker (0: the first) and opens the card's control grid. */
    private GridView openCardGrid(int i) {
        map.clickMarker((Marker) map.getOverlays().get(i));
        // Waits until the card shows and its address line carries its first text, so later reads
        // do not see an empty card.
        waitFor(() -> windowView(R.id.car_card) != null && text(R.id.car_address).startsWith("地址：31."));
        ((CheckBox) windowView(R.id.car_drag)).setChecked(true);
        return (GridView) windowView(R.id.car_control);
    }

    @Test
    public void carsAroundMyPositionRefreshAndLogout() throws Exception {
        openHome();
        // the location stand-in's fix is stored and the map is centred on it
        BDLocation location = new SharedPref(main).getJsonInfo("location", BDLocation.class);
        // The map centre must equal the stored fix to within 1e-9 degrees.
        assertEquals(location.getLatitude(), map.getMapStatus().target.latitude, 1e-9);
        assertEquals(Arrays.asList("沪A12345", "沪B66888", "沪C20190", "沪E77001"), names());
        // driving, stationary and offline cars each have their own colour
        assertEquals(3, new HashSet<>(Arrays.asList(markerColour(0), markerColour(1), markerColour(2))).size());
        assertEquals(markerColour(1), markerColour(3));

        // far from the cars (Beijing) none is found; "my position" brings them back
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.915, 116.404)));
        // At the Beijing point no car is close enough, so every marker is removed.
        waitFor(() -> map.getOverlays().isEmpty());
        click(main.findViewById(R.id.home_location));
        waitFor(() -> map.getOverlays().size() == 4);
        assertEquals(location.getLongitude(), map.getMapStatus().target.longitude, 1e-9);

        // Activating device 104 on the server makes the next refresh show a fifth marker.
        server.state().devices.get("104").addProperty("ifActive", true);
        click(main.findViewById(R.id.home_refresh));
        waitFor(() -> map.getOverlays().size() == 5);

        // With every token gone, the next refresh is rejected. The app then opens LoginActivity,
        // shows the toast and removes the stored user_token.
        server.state().tokens.clear();
        click(main.findViewById(R.id.home_refresh));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(new SharedPref(main).getString("user_token"));
    }

    @Test
    public void markerShowsCardAddressBrowseAndGrid() throws Exception {
        openHome();
        GridView grid = openCardGrid(0);
        JsonObject car = server.state().devices.get("101");
        assertEquals("沪A12345", text(R.id.car_card));
        assertEquals("行驶中", text(R.id.car_state));
        // The card text comes from the server's device record: speed gets "km/h" appended, and the
        // stationary start and last call time are shown as they are.
        assertEquals(car.get("carSpeed").getAsString() + "km/h", text(R.id.car_speed));
        assertEquals(car.get("staticStart").getAsString(), text(R.id.car_static));
        assertEquals(car.get("lastCallTime").getAsString(), text(R.id.car_offline));
        // The grid offers 13 controls, and the first is 追踪.
        assertEquals(13, grid.getAdapter().getCount());
        assertEquals("追踪", grid.getAdapter().getItem(0));

        // the 6 s refresh may geocode the address again, so every text shown is kept
        List<String> addresses = new ArrayList<>();
        ((TextView) windowView(R.id.car_address)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addresses.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Tapping the address asks for a geocode; the wait ends once the street address has
        // appeared at least once.
        click(windowView(R.id.car_address));
        waitFor(() -> addresses.contains("上海市黄浦区人民大道200号"));

        // The right arrow moves to the next car in marker order, a stationary car at 0 km/h; the
        // left arrow returns to the first.
        click(windowView(R.id.car_right));
        waitFor(() -> text(R.id.car_card).equals("沪B66888"));
        assertTrue(text(R.id.car_state).startsWith("静止"));
        assertEquals("0km/h", text(R.id.car_speed));
        click(windowView(R.id.car_left));
        waitFor(() -> text(R.id.car_card).equals("沪A12345"));
    }

    @Test
    public void cutOilAfterPasswordAndAgreement() throws Exception {
        openHome();
        clickItem(openCardGrid(0), "断油电");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no password the first toast appears. With a password but no agreement, the second
        // toast appears and no command is sent.
        click(dialog.findViewById(R.id.edittext_ok));
        waitFor(() -> "请输入密码".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) dialog.findViewById(R.id.edittext_value)).setText(PASSWORD);
        click(dialog.findViewById(R.id.edittext_ok));
        assertEquals("请同意免责条款", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().commands.isEmpty());

        ((CheckBox) dialog.findViewById(R.id.offoil_agree)).setChecked(true);
        // With both given, the command goes out, and the server records it for car 101 and sets
        // its oilCut to "1".
        click(dialog.findViewById(R.id.edittext_ok));
        waitFor(() -> "指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject command = server.state().commands.get(0);
        assertEquals("101", command.get("deviceId").getAsString());
        assertEquals("断油电", command.get("controlType").getAsString());
        assertEquals("1", server.state().devices.get("101").get("oilCut").getAsString());
        assertEquals("[]", server.state().plain.toString());   // password and token go over https only
    }

    @Test
    public void groupAndSleepGoToTheChosenCarThoughTheListRefreshes() throws Exception {
        openHome();
        GridView grid = openCardGrid(3);   // 沪E77001 (105), 4th on the map
        clickItem(grid, "移动到组");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MovePacketDialog);
        Dialog move = ShadowDialog.getLatestDialog();
        // Both dialogs are opened for the fourth car before the refresh changes which car is
        // fourth.
        clickItem(grid, "睡眠/唤醒");
        Dialog wake = ShadowDialog.getLatestDialog();
        // meanwhile 沪D55210 (104) is activated and the list refreshes: the 4th car is now 104
        server.state().devices.get("104").addProperty("ifActive", true);
        click(main.findViewById(R.id.home_refresh));
        waitFor(() -> map.getOverlays().size() == 5);

        move.findViewById(R.id.spinner_packet).performClick();
        ((android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        click(move.findViewById(R.id.edittext_ok));
        waitFor(() -> "移动成功".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog must move 105, the car it was opened for; 104, now fourth on the map, stays
        // in packet 2.
        assertEquals("1", server.state().devices.get("105").get("packetId").getAsString());
        assertEquals("2", server.state().devices.get("104").get("packetId").getAsString());

        ((EditText) wake.findViewById(R.id.wakeup_value)).setText(PASSWORD);
        // The right password opens the sleep/wake choice. Choosing sleep and confirming must send
        // the command for 105.
        click(wake.findViewById(R.id.wakeup_ok));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WakeSleepDialog);
        Dialog sleep = ShadowDialog.getLatestDialog();
        sleep.findViewById(R.id.wakesleep_sleep).performClick();
        click(sleep.findViewById(R.id.wakesleep_ok));
        waitFor(() -> "指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("105", server.state().commands.get(0).get("deviceId").getAsString());
    }
}
