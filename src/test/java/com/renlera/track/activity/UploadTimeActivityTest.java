/*
 * Checks the upload-time screen for device 101 after login. The test picks the second entry of the
 * type menu and hour 8 on the wheel, then checks both labels. It then saves, and checks that the
 * server recorded the combined text as the command's controlType and as the device's uploadTime.
 */
package com.renlera.track.activity;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J33: 保存 sends the chosen reporting type and hour to the device. */
public class UploadTimeActivityTest extends AppTestCase {

    @Test
    public void saveSendsTheChosenTypeAndHour() throws Exception {
        login();
        UploadTimeActivity a = Robolectric.buildActivity(UploadTimeActivity.class, deviceIntent("101")).setup().get();
        // Tapping the type label opens a dialog whose menu_list the next line clicks. Position 1
        // is the second row, which the label check below shows reads "一天".
        a.findViewById(R.id.upload_type).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
        ((WheelView) a.findViewById(R.id.upload_wheel)).setValue(8);
        assertEquals("一天", ((TextView) a.findViewById(R.id.upload_type)).getText().toString());
        assertEquals("8时", ((TextView) a.findViewById(R.id.upload_hour)).getText().toString());
        // Drains tasks posted to the main looper so they have run before the save button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.toolbar_right_btn).performClick();
        // The server state is read only after the confirmation toast, so the command has been
        // handled by then.
        waitFor(() -> "指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        // The command text joins the two labels: "一天" and "8时" give "一天8时".
        assertEquals("一天8时", server.state().commands.get(0).get("controlType").getAsString());
        assertEquals("一天8时", server.state().devices.get("101").get("uploadTime").getAsString());
    }
}
