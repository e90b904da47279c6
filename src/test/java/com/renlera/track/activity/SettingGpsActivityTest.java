/*
 * Checks that choosing the third sleep-period radio button for device 101 stores `sleepDay` as 7
 * on the server. It also checks that a new instance of the screen ticks that same button again
 * after loading.
 */
package com.renlera.track.activity;

import android.widget.RadioButton;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** J32: the chosen GPS sleep period is stored and ticked again on the next visit. */
public class SettingGpsActivityTest extends AppTestCase {

    @Test
    public void sleepPeriodIsStoredAndLoadedBack() throws Exception {
        login();
        SettingGpsActivity a = Robolectric.buildActivity(SettingGpsActivity.class, deviceIntent("101")).setup().get();
        // The first radio is ticked only once the initial load has finished, and waiting for it
        // keeps that load from landing after the click below.
        waitFor(() -> ((RadioButton) a.findViewById(R.id.radio1)).isChecked());
        a.findViewById(R.id.radio3).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The third radio is what stores a seven-day period in this setup.
        assertEquals(7, server.state().settings.get("101").get("sleepDay").getAsInt());

        SettingGpsActivity again = Robolectric.buildActivity(SettingGpsActivity.class, deviceIntent("101")).setup().get();
        // The second screen starts fresh, so this tick comes only from the server's stored
        // `sleepDay`.
        waitFor(() -> ((RadioButton) again.findViewById(R.id.radio3)).isChecked());
    }
}
