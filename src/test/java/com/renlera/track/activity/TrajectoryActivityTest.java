/*
 * Checks the route-playback screen. The test chooses a car through the device picker and sets
 * start and end times on dialog number wheels. It then queries the route and asserts the route
 * line, markers, times and addresses against the server's `loc` points. Playback is then driven
 * through play, fast-forward, pause, an activity pause/resume and a drag to the end. A second test
 * shows that a range with one unusable point finds nothing, while a range with one valid point
 * plays and stops on its own.
 */
package com.renlera.track.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: pick a car and a time range, query its route, play it fast, pause and seek. */
public class TrajectoryActivityTest extends AppTestCase {

    /**
     * Set by each test before the helpers that read views from it are used.
     */
    private TrajectoryActivity screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A tap; then the main looper runs, as between a user's taps (ButterKnife lets one click through per frame). */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds the view and then its descendants depth-first, so on-screen order fixes the order of
     * the number pickers found.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Opens the picker behind the row, turns its wheels (year, month, day, hour, minute) to the time and confirms. */
    private void pick(int row, Calendar c) {
        tap(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        // `Calendar.MONTH` counts from 0, so 1 is added to match a wheel counting months from 1.
        // More than five pickers in the dialog would run past this array.
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        int k = 0;
        for (View v : views) if (v instanceof NumberPicker) ((NumberPicker) v).setValue(values[k++]);
        // Presses whichever confirm-style button the dialog shows, matched by either of two
        // labels.
        for (View v : views) if (v instanceof Button && ((Button) v).getText().toString().matches("确定|完成")) v.performClick();
    }

    /**
     * Returns now shifted by the given days and hours. A minute of 0 or more also moves the time
     * to that minute past midnight, so `at(-2, 0, 0)` is two days ago at 00:00 and `at(1, 0, -1)`
     * is this time tomorrow. Seconds are never changed.
     */
    private static Calendar at(int days, int hours, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.add(Calendar.HOUR_OF_DAY, hours);
        if (minute >= 0) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, minute);
        }
        return c;
    }

    /**
     * Keeps the text before the first dot, which matches how the screen shows times; an `at`
     * string without a dot would make `substring` throw.
     */
    private static String cut(JsonObject point) {
        String at = point.get("at").getAsString();
        return at.substring(0, at.indexOf('.'));
    }

    @Test
    public void picksACarAndARangeThenPlaysItsRoute() throws Exception {
        login();
        // Starts on a different car, devices index 1, so that the picker below must change the
        // name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrajectoryActivity.class).putExtra("intent_object", devices().get(1));
        ActivityController<TrajectoryActivity> controller = Robolectric.buildActivity(TrajectoryActivity.class, intent).setup();
        screen = controller.get();

        tap(R.id.trajectory_choice);   // device picker, searched by plate
        Intent choose = shadowOf(screen).getNextStartedActivity();
        DeviceChoiceActivity choice = Robolectric.buildActivity(DeviceChoiceActivity.class, choose).setup().get();
        ExpandableListView groups = (ExpandableListView) choice.findViewById(R.id.device_eplist);
        waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        ImageView arrow = (ImageView) groups.getExpandableListAdapter().getGroupView(0, true, null, groups).findViewById(R.id.btnNav);
        // Clicking the arrow directly checks that it folds the group and swaps its icon,
        // separately from any row click.
        click(arrow);   // the arrow folds the open first group as its row does, and points down
        assertTrue(!groups.isGroupExpanded(0));
        assertEquals(R.mipmap.arrow_down_blue, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        EditText search = (EditText) choice.findViewById(R.id.etSearch);
        // The lowercase query still matches 沪A12345, leaving one match in the first group and none
        // in the second.
        search.setText("沪a1");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        waitFor(() -> adapter.getChildrenCount(0) == 1 && adapter.getChildrenCount(1) == 0);
        adapter.getChildView(0, 0, true, null, groups).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // The chooser's result is delivered by hand through the intent that opened it.
        shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        assertEquals("沪A12345", text(R.id.trajectory_name));

        // A start time one day ahead is later than the end, so the query is refused before any
        // request.
        pick(R.id.trajectory_start_choice, at(1, 0, -1));
        tap(R.id.trajectory_ok);
        assertTrue(ShadowToast.showedToast("开始时间大于结束时间"));

        // From midnight two days ago to midnight yesterday there are no points for this car, so
        // the query reports an empty route.
        Calendar day = at(-2, 0, 0);
        pick(R.id.trajectory_start_choice, day);
        pick(R.id.trajectory_end_choice, at(-1, 0, 0));
        // The start text shows 00:00:00 even though `at` kept the current seconds, because only
        // the year through minute wheels are set.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 00:00:00", text(R.id.trajectory_start));
        tap(R.id.trajectory_ok);
        waitFor(() -> ShadowToast.showedToast("未查询到轨迹"));

        // From two hours ago to one hour ahead, the range covers car 101's recorded positions.
        pick(R.id.trajectory_start_choice, at(0, -2, -1));
        pick(R.id.trajectory_end_choice, at(0, 1, -1));
        tap(R.id.trajectory_ok);
        waitFor(() -> screen.findViewById(R.id.trajectory_result).getVisibility() == View.VISIBLE);
        List<JsonObject> loc = new ArrayList<>();
        for (JsonObject p : server.state().points.get("52010101")) if (p.get("ds").getAsString().equals("loc")) loc.add(p);
        BaiduMap map = ((MapView) screen.findViewById(R.id.trajectory_mapview)).getMap();
        List<Overlay> overlays = map.getOverlays();   // route, start and end markers, car
        // Every `loc` point in range becomes one vertex of the route line.
        assertEquals(loc.size(), ((Polyline) overlays.get(0)).getPoints().size());
        List<LatLng> route = ((Polyline) overlays.get(0)).getPoints();
        assertEquals(route.get(0), ((Marker) overlays.get(1)).getPosition());
        assertEquals(route.get(route.size() - 1), ((Marker) overlays.get(2)).getPosition());
        assertEquals(cut(loc.get(0)), text(R.id.trajectory_start_time));
        assertEquals(cut(loc.get(loc.size() - 1)), text(R.id.trajectory_end_time));
        LatLng first = route.get(0), end = route.get(route.size() - 1);   // the stand-in geocoder's address is the point itself
        waitFor(() -> text(R.id.trajectory_start_address).equals(String.format(Locale.US, "%.6f,%.6f", first.latitude, first.longitude))
                && text(R.id.trajectory_end_address).equals(String.format(Locale.US, "%.6f,%.6f", end.latitude, end.longitude)));

        tap(R.id.trajectory_play);   // a point a second, then 快进 while it plays: every 500 ms from the next step
        waitFor(() -> text(R.id.trajectory_date).equals("日期：" + cut(loc.get(1))));
        tap(R.id.trajectory_control);
        waitFor(() -> text(R.id.trajectory_date).equals("日期：" + cut(loc.get(2))));
        // Timing starts once the second point after the fast-forward is shown, so the four ticks
        // to point 6 are what is measured.
        long start = System.currentTimeMillis();
        waitFor(() -> text(R.id.trajectory_date).equals("日期：" + cut(loc.get(6))));
        assertTrue(System.currentTimeMillis() - start < 3500);   // 4 ticks: 2 s fast, 4 s at normal speed
        assertTrue(text(R.id.trajectory_speed).matches("时速：\\d+\\.\\d{2}km/h"));
        Marker car = (Marker) overlays.get(3);
        // The car marker at overlay 3 has moved away from the start during playback.
        assertTrue(!car.getPosition().equals(route.get(0)));

        tap(R.id.trajectory_play);   // pause
        String paused = text(R.id.trajectory_date);
        controller.pause().resume();   // leaving the app and coming back keeps it paused
        // Waiting 1.5 s is longer than one normal-speed tick, so a timer that resumed by mistake
        // would have changed the date.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(paused, text(R.id.trajectory_date));

        View bar = screen.findViewById(R.id.trajectory_super_pb);   // drag to the end
        long now = SystemClock.uptimeMillis();
        // Releasing at the bar's full width seeks to the last point, and the date updates
        // synchronously.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth(), 1, 0));
        assertEquals("日期：" + cut(loc.get(loc.size() - 1)), text(R.id.trajectory_date));
        controller.pause().stop().destroy();
    }

    @Test
    public void aRouteOfOneValidPointShowsAndPlaysToItsEnd() throws Exception {
        login();
        // Uses car 105 (devices index 3), which has a single recorded position at about the
        // current time.
        screen = start(TrajectoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrajectoryActivity.class).putExtra("intent_object", devices().get(3)));
        List<JsonObject> points = server.state().points.get("52010105");   // 105: one position, now
        JsonObject bad = points.get(0).deepCopy();   // and one in two hours that cannot be converted
        // The copy is placed two hours ahead with latitude 0, so it falls in range but cannot
        // become a map point.
        bad.addProperty("t", at(0, 2, -1).getTimeInMillis());
        bad.getAsJsonObject("value").addProperty("lat", 0);
        points.add(bad);
        // From one hour ahead to tomorrow, the range holds only the unusable point, so no route is
        // found.
        pick(R.id.trajectory_start_choice, at(0, 1, -1));
        pick(R.id.trajectory_end_choice, at(1, 0, -1));
        tap(R.id.trajectory_ok);
        waitFor(() -> ShadowToast.showedToast("未查询到轨迹"));

        // Moving the start back two hours brings the valid point into range while the end stays at
        // tomorrow.
        pick(R.id.trajectory_start_choice, at(0, -2, -1));
        tap(R.id.trajectory_ok);
        waitFor(() -> screen.findViewById(R.id.trajectory_result).getVisibility() == View.VISIBLE);
        tap(R.id.trajectory_play);   // its first tick ends playback
        // With one point there is nothing left to play, so the play toggle unchecks itself after
        // the first tick.
        waitFor(() -> !((CheckBox) screen.findViewById(R.id.trajectory_play)).isChecked());
    }
}
