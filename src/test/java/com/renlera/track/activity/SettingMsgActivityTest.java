/*
 * Checks that the two message-alert toggles are saved locally, without any server involvement. The
 * test turns both off with simulated touches, reads them back through `SharedPref`, and then
 * checks that a freshly built screen shows both off.
 */
package com.renlera.track.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the message alert toggles are saved. */
public class SettingMsgActivityTest extends AppTestCase {

    /**
     * Sends a real down/up touch pair instead of calling `performClick`, so the toggle goes
     * through its touch handling. Idling the main looper then runs any click work posted during
     * that handling before the caller checks state.
     */
    private static void tap(ToggleButton b) {
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void togglesAreSaved() {
        SettingMsgActivity a = Robolectric.buildActivity(SettingMsgActivity.class).setup().get();
        ToggleButton shark = (ToggleButton) a.findViewById(R.id.toggleButtonShark);
        // The vibrate toggle starts checked, which is why a single tap is expected to leave it
        // off.
        assertTrue(shark.isChecked());
        tap(shark);
        tap((ToggleButton) a.findViewById(R.id.toggleButtonSound));
        SharedPref pref = new SharedPref(a);
        // The fallback passed here is `true`, so reading `false` proves a value was actually
        // written, not merely absent.
        assertFalse(pref.getBoolean("msg_shark", true));
        assertFalse(pref.getBoolean("msg_sound", true));
        // A new activity reads the preferences again, so both toggles being off confirms the
        // values persist across visits.
        SettingMsgActivity again = Robolectric.buildActivity(SettingMsgActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.toggleButtonShark)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.toggleButtonSound)).isChecked());
    }
}
