/*
 * Checks the live-tracking screen. It first shows the driving car 101, updating speed, time,
 * address and a growing trail on each polling tick. Stepping right to the offline car shows one
 * position without a trail, and a position with latitude 0 makes the address fall back to a
 * not-found message. Expected values are read from the server's OneNet datapoints, and after the
 * screen is destroyed the test checks that no new `TimerThread` is left running.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.google.gson.JsonObject;
import com.renlera.lib.utils.TimerThread;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.model.DeviceModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: live tracking of a driving car from the OneNet datapoints, then an offline car. */
public class TrackActivityTest extends AppTestCase {

    private String text(TrackActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The server's latest point of that device's stream. */
    private JsonObject latest(String onenetId, String stream) {
        JsonObject last = null;
        for (JsonObject p : server.state().points.get(onenetId)) if (p.get("ds").getAsString().equals(stream)) last = p;
        return last;
    }

    /**
     * Returns the first polyline among the map's overlays, or null while no trail has been drawn.
     */
    private Polyline trail(BaiduMap map) {
        for (Overlay o : map.getOverlays()) if (o instanceof Polyline) return (Polyline) o;
        return null;
    }

    /**
     * Collects every live `TimerThread` in the process. Comparing the set before and after the
     * screen's lifetime shows whether its own polling thread ended.
     */
    private static List<Thread> timers() {
        List<Thread> list = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof TimerThread && t.isAlive()) list.add(t);
        return list;
    }

    @Test
    public void tracksTheDrivingCarThenShowsTheOfflineOne() throws Exception {
        login();
        List<Thread> before = timers();
        ArrayList<DeviceModel> list = devices();   // 101 driving, 102 stationary, 103 offline, 105
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackActivity.class).putExtra("list", list).putExtra("index", 0);
        ActivityController<TrackActivity> controller = Robolectric.buildActivity(TrackActivity.class, intent).setup();
        TrackActivity track = controller.get();
        BaiduMap map = ((MapView) track.findViewById(R.id.track_mapview)).getMap();

        waitFor(() -> text(track, R.id.track_acc).equals("ACC：开") && text(track, R.id.track_state).equals("行驶中"));
        waitFor(() -> text(track, R.id.track_speed).endsWith("km/h") && !text(track, R.id.track_speed).equals("时速：0km/h"));   // first 6 s tick
        float knots = Float.parseFloat(latest("52010101", "spd").get("value").getAsString());
        // Speed is shown in km/h as knots times 1.852 with two decimals; for example, 10 knots
        // shows as 18.52.
        assertEquals("时速：" + String.format("%.2f", 1.852f * knots) + "km/h", text(track, R.id.track_speed));
        String at = latest("52010101", "loc").get("at").getAsString();
        // The time text is the point's `at` string cut before the first dot, which drops the
        // fractional seconds.
        assertEquals("通讯时间：" + at.substring(0, at.indexOf('.')), text(track, R.id.track_time));
        waitFor(() -> text(track, R.id.track_address).matches("地址：31\\.\\d{6},121\\.\\d{6}"));
        waitFor(() -> trail(map) != null);   // second tick: the trail joins the two positions
        assertEquals(2, trail(map).getPoints().size());
        // Index 1 must be the start marker, which means the marker is added after the trail at
        // index 0.
        assertTrue(map.getOverlays().get(1) instanceof Marker);   // start marker

        // Two right steps move the index from 0 past 102 to 103. Idling after each lets the switch
        // run before the next click.
        for (int i = 0; i < 2; i++) {   // 102, then 103, offline: one position, no trail
            track.findViewById(R.id.track_right).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("沪C20190", text(track, R.id.track_name));
        assertEquals("离线", text(track, R.id.track_state));
        waitFor(() -> text(track, R.id.track_address).matches("地址：31\\.\\d{6},121\\.\\d{6}"));
        String offlineAt = latest("52010103", "loc").get("at").getAsString();
        assertEquals("通讯时间：" + offlineAt.substring(0, offlineAt.indexOf('.')), text(track, R.id.track_time));
        assertEquals(null, trail(map));

        // Appended last, this copy becomes the newest location for 103, and latitude 0 makes it
        // unusable.
        JsonObject bad = latest("52010103", "loc").deepCopy();   // a position that cannot be converted
        bad.getAsJsonObject("value").addProperty("lat", 0);
        server.state().points.get("52010103").add(bad);
        // Stepping left and then right returns to 103 and makes the screen fetch its location
        // again, this time reading the bad point.
        for (int id : new int[]{R.id.track_left, R.id.track_right}) {   // back to 103: it asks again
            track.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> text(track, R.id.track_address).equals("地址：暂未获取到位置信息"));
        controller.pause().stop().destroy();
        // Threads that existed before the test may remain, but any thread started by this screen
        // must be gone.
        waitFor(() -> before.containsAll(timers()));   // the polling thread ends with the screen
    }
}
