package com.renlera.track;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renlera.server.StubServer;
import com.renlera.track.model.LoginModel;
import com.renlera.track.util.SharedPref;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
    public void startServer() throws Exception {
        server = StubServer.start();
        server.reset();
        // ButterKnife hears no click until the main looper runs the task its last click posted; Robolectric drops
        // that task when a test ends, so a test ending right after a click would deafen the next test's clicks.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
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
}
