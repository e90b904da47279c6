/*
 * Checks the per-car speed-limit screen for device 102: empty and out-of-range inputs are
 * rejected, 120 is saved, and the value is prefilled on the next visit. The saved limit is stored
 * as a speed rule whose id is written on the device.
 */
package com.renlera.track.activity;

import android.widget.EditText;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** J34: a car's speed limit is checked, stored and prefilled next time. */
public class SpeedLimitActivityTest extends AppTestCase {

    /**
     * Clears earlier toasts first, because the same invalid-speed text follows two inputs in a row
     * and a stale toast would satisfy the wait at once.
     */
    private static void save(SpeedLimitActivity a, String value, String toast) {
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.speedlimit_value)).setText(value);
        a.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void limitIsCheckedStoredAndPrefilled() throws Exception {
        login();
        SpeedLimitActivity a = Robolectric.buildActivity(SpeedLimitActivity.class, deviceIntent("102")).setup().get();
        save(a, "", "请输入超速值");
        // 301 lies above and 9 below the accepted range, so both get the same rejection, while 120
        // passes.
        save(a, "301", "无效的车速");
        save(a, "9", "无效的车速");
        save(a, "120", "设置成功");
        waitFor(a::isFinishing);
        // The limit is reached through the device's `speedId`, which points into the server's
        // `speeds` map.
        String speedId = server.state().devices.get("102").get("speedId").getAsString();
        assertEquals("120", server.state().speeds.get(speedId).get("val").getAsString());

        SpeedLimitActivity again = Robolectric.buildActivity(SpeedLimitActivity.class, deviceIntent("102")).setup().get();
        // The prefill comes from the server after loading, hence a wait rather than an immediate
        // read.
        waitFor(() -> ((EditText) again.findViewById(R.id.speedlimit_value)).getText().toString().equals("120"));
    }
}
