/*
 * Checks that a movement-alarm toggle turned on for device 101 is saved on the server and shown
 * again. The test presses one toggle and waits for the success toast. It then asserts the server's
 * `ifMove` flag, opens a second instance of the screen for the same device, and checks that only
 * that toggle comes back checked.
 */
package com.renlera.track.activity;

import android.widget.ToggleButton;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J31: a pressed alarm toggle is stored and loaded back on the next visit. */
public class SettingAlarmActivityTest extends AppTestCase {

    @Test
    public void movementAlarmIsStoredAndLoadedBack() throws Exception {
        login();
        SettingAlarmActivity a = Robolectric.buildActivity(SettingAlarmActivity.class, deviceIntent("101")).setup().get();
        ToggleButton move = (ToggleButton) a.findViewById(R.id.toggleButton);
        // The server must hold a settings entry for 101 before the toggle is clicked, so the click
        // acts on a screen whose settings already exist.
        waitFor(() -> server.state().settings.containsKey("101"));
        move.setPressed(true);
        move.performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state().settings.get("101").get("ifMove").getAsBoolean());

        // A fresh activity has none of the first instance's view state, so a checked toggle here
        // can only come from the stored settings.
        SettingAlarmActivity again = Robolectric.buildActivity(SettingAlarmActivity.class, deviceIntent("101")).setup().get();
        waitFor(() -> ((ToggleButton) again.findViewById(R.id.toggleButton)).isChecked());
        // The second toggle stays unchecked, which shows the save touched only the movement flag.
        assertFalse(((ToggleButton) again.findViewById(R.id.toggleButton1)).isChecked());
    }
}
