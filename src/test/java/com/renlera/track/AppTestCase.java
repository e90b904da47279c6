package com.renlera.track;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlera.lib.utils.TimerThread;
import com.renlera.server.StubServer;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.LoginModel;
import com.renlera.track.util.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server, reset to its seed before each
 * test. Replies arrive on Volley's threads, so tests idle the main looper until they land.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The account seeded on the server.
     */
    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected StubServer server;

    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        server = StubServer.start();
        // Resets to the seed so changes such as a new password don't carry into the next test.
        server.reset();
    }

    /** Sets the activity up and gives its window focus; it is destroyed after the test, so its 6 s timers stop. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Kept so settle() can destroy it.
        started.add(controller);
        return controller.setup().windowFocusChanged(true).get();
    }

    /** Clicks and idles: ButterKnife ignores a click until the previous one's turn has run. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Leaves nothing running into the next test: the screens started here, what the last taps queued
     * (ButterKnife lets the next click through only from there), and the polling timers of screens left open.
     */
    @After
    public void settle() {
        // Destroy first, then idle what that queues, then pause any timer threads still running.
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof TimerThread) ((TimerThread) t).pauseThread();
    }

    /** The view with this id in the topmost window holding one (popup windows and dialogs too), or null. */
    protected static View windowView(int id) {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // Searched from the end, so the newest window wins.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            if (v != null)
                return v;
        }
        return null;
    }

    /** Clicks the grid's item with this name (the control grids hand out their items' names). */
    protected static void clickItem(GridView grid, String name) {
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // There is no break, so every item with that name is clicked. The items must be
            // strings, compared with equals.
            if (name.equals(adapter.getItem(i)))
                grid.performItemClick(null, i, i);
        }
    }

    /** Idles the main looper until the condition holds (at most about ten seconds). */
    protected static void waitFor(BooleanSupplier condition) {
        // 1000 rounds of 10 ms sleep, plus idle time.
        for (int i = 0; i < 1000; i++) {
            // Idles before checking, so queued replies run first. A condition that is already true
            // returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The text of one view (by id) in a list's row. */
    protected static String row(ListView list, int position, int id) {
        // Builds a fresh row view on each call.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Logs the seeded account in on the server and stores it as LoginActivity does. */
    protected LoginModel login() throws Exception {
        // Calls the server directly, not through the app's request queue.
        URL url = new URL("https://api.track-service.example/user/login.json?user.username=" + MOBILE + "&user.password=" + PASSWORD);
        LoginModel model;
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            model = new Gson().fromJson(in, LoginModel.class);
        }
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        // These keys are written literally and must match the ones the app reads.
        pref.setString("login_mobile", MOBILE);
        pref.setJsonInfo("user_token", model.accessToken);
        pref.setJsonInfo("user_info", model.user);
        return model;
    }

    /** What a device list hands a device's screens: the device, as device/view gives it, under "intent_object". */
    protected static Intent deviceIntent(String id) throws Exception {
        // The whole body is read; the device is its "data" field.
        try (InputStreamReader in = new InputStreamReader(new URL("https://api.tracker.example/device/view.json?id=" + id).openStream(), StandardCharsets.UTF_8)) {
            JsonObject body = new Gson().fromJson(in, JsonObject.class);
            return new Intent().putExtra("intent_object", new Gson().fromJson(body.get("data"), DeviceModel.class));
        }
    }

    /** Calls the server with the stored token (name, value pairs), as a screen would; returns its "data". */
    protected JsonElement api(String path, String... params) throws Exception {
        StringBuilder q = new StringBuilder(path + "?accessToken="
                + new SharedPref(RuntimeEnvironment.getApplication()).getJsonInfo("user_token", AccessToken.class).accessToken);
        // Values are encoded, names are not. Params must come in pairs; an odd count throws.
        for (int i = 0; i < params.length; i += 2) q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        try (InputStreamReader in = new InputStreamReader(new URL("https://api.tracker.example/" + q).openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class).get("data");
        }
    }

    /** The logged-in account's active devices, group by group, as the Cars tab hands them on (packet/list). */
    protected ArrayList<DeviceModel> devices() throws Exception {
        ArrayList<DeviceModel> list = new ArrayList<>();
        for (DeviceGroup g : new Gson().fromJson(api("packet/list.json"), DeviceGroup[].class)) {
            // Inactive devices are dropped.
            for (DeviceModel d : g.deviceList) if (d.ifActive) list.add(d);
        }
        return list;
    }
}
