/*
 * Checks OffFireActivity's toggle for shielded engine cut-off. Device 105 opens with the toggle
 * on, while device 102 first asks for the password in a dialog. A wrong password brings up a new
 * dialog, and the right one unlocks the toggle. Each press then sends a command that the test
 * server records; once the server refuses the token, the toggle returns to its earlier state and
 * no command is added.
 */
package com.renlera.track.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J30: the toggle opens in the car's state; after the password it switches shielded engine cut-off; a failed command turns it back. */
public class OffFireActivityTest extends AppTestCase {

    private static void password(String pw) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_value)).setText(pw);
        d.findViewById(R.id.edit_ok).performClick();
    }

    /**
     * Sets the pressed flag around the click so the toggle sees it as a finger's tap.
     */
    private static void press(ToggleButton t) {
        t.setPressed(true);
        t.performClick();
        t.setPressed(false);
    }

    @Test
    public void toggleSendsTheCommandAfterThePassword() throws Exception {
        login();
        OffFireActivity shielded = Robolectric.buildActivity(OffFireActivity.class, deviceIntent("105")).setup().get();
        assertTrue(((ToggleButton) shielded.findViewById(R.id.toggleButton)).isChecked());
        OffFireActivity fire = Robolectric.buildActivity(OffFireActivity.class, deviceIntent("102")).setup().get();
        // Setting up the 102 screen has already shown the password dialog. Keeping a reference to
        // it lets the wait below tell the retry dialog apart.
        Dialog first = ShadowDialog.getLatestDialog();
        password("000000");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()) && ShadowDialog.getLatestDialog() != first);
        password(PASSWORD);
        ToggleButton toggle = (ToggleButton) fire.findViewById(R.id.toggleButton);
        press(toggle);
        waitFor(() -> "指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("打开屏蔽熄火", server.state().commands.get(0).get("controlType").getAsString());
        assertEquals("1", server.state().devices.get("102").get("shieldCutoff").getAsString());
        assertEquals("[]", server.state().plain.toString());   // password and token go over https only

        server.state().tokens.clear();   // the session ran out: the command fails
        press(toggle);
        // The failed command turns the toggle back to checked, and the count stays at the single
        // earlier command.
        waitFor(() -> toggle.isChecked());
        assertEquals(1, server.state().commands.size());
    }
}
