package com.renlera.track;

import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server, reset to its seed before each
 * test. Replies arrive on Volley's threads, so tests idle the main looper until they land.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
    }

    /**
     * Leaves nothing running into the next test: what the last taps queued (ButterKnife lets the next
     * click through only from there), and the polling timers of screens left open.
     */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof TimerThread) ((TimerThread) t).pauseThread();
    }

    /** Idles the main looper until the condition holds (at most about ten seconds). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The text of one view (by id) in a list's row. */
    protected static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Logs the seeded account in on the server and stores it as LoginActivity does. */
    protected LoginModel login() throws Exception {
        URL url = new URL("https://api.track-service.example/user/login.json?user.username=" + MOBILE + "&user.password=" + PASSWORD);
        LoginModel model;
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            model = new Gson().fromJson(in, LoginModel.class);
        }
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.setString("login_mobile", MOBILE);
        pref.setJsonInfo("user_token", model.accessToken);
        pref.setJsonInfo("user_info", model.user);
        return model;
    }

    /** What a device list hands a device's screens: the device, as device/view gives it, under "intent_object". */
    protected static Intent deviceIntent(String id) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL("http://api.tracker.example/device/view.json?id=" + id).openStream(), StandardCharsets.UTF_8)) {
            JsonObject body = new Gson().fromJson(in, JsonObject.class);
            return new Intent().putExtra("intent_object", new Gson().fromJson(body.get("data"), DeviceModel.class));
        }
    }

    /** Calls the server with the stored token (name, value pairs), as a screen would; returns its "data". */
    protected JsonElement api(String path, String... params) throws Exception {
        StringBuilder q = new StringBuilder(path + "?accessToken="
                + new SharedPref(RuntimeEnvironment.getApplication()).getJsonInfo("user_token", AccessToken.class).accessToken);
        for (int i = 0; i < params.length; i += 2) q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        try (InputStreamReader in = new InputStreamReader(new URL("https://api.tracker.example/" + q).openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class).get("data");
        }
    }

    /** The logged-in account's active devices, group by group, as the Cars tab hands them on (packet/list). */
    protected ArrayList<DeviceModel> devices() throws Exception {
        ArrayList<DeviceModel> list = new ArrayList<>();
        for (DeviceGroup g : new Gson().fromJson(api("packet/list.json"), DeviceGroup[].class)) {
            for (DeviceModel d : g.deviceList) if (d.ifActive) list.add(d);
        }
        return list;
    }
}
