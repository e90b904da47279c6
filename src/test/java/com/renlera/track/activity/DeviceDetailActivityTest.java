/*
 * Drives car 102's detail screen through a call to its driver and then an edit. The detail fields
 * are awaited from the server. The phone button opens a confirm dialog whose OK starts a dial
 * intent. The toolbar button's intent is used to build the edit screen. A blank plate must be
 * refused with nothing stored, while a full edit must reach the server and show on the detail
 * screen once it pauses and resumes.
 */
package com.renlera.track.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 a car's details and a call to its driver, J25 editing them (stored, and shown on return). */
public class DeviceDetailActivityTest extends AppTestCase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsCallTheDriverAndShowTheStoredEdit() throws Exception {
        login();
        ActivityController<DeviceDetailActivity> c = Robolectric.buildActivity(DeviceDetailActivity.class, deviceIntent("102")).setup();
        DeviceDetailActivity detail = c.get();
        // The driver field is the wait condition; once it is filled, the other fields are read
        // without waiting.
        waitFor(() -> text(detail, R.id.device_driver).equals("李四"));
        assertEquals("GPS-102", text(detail, R.id.device_name));
        assertEquals("868120145230102", text(detail, R.id.device_no));
        assertEquals("静止", text(detail, R.id.device_state));
        assertEquals("沪B66888", text(detail, R.id.device_carno));

        detail.findViewById(R.id.devicedetail_mobile).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("13900000002", ((TextView) call.findViewById(R.id.confirm_message)).getText().toString());
        call.findViewById(R.id.confirm_ok).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
        // Drains main-looper tasks queued by the dialog before the toolbar button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        detail.findViewById(R.id.toolbar_right_image_btn).performClick();
        // The edit screen is built from the intent the detail screen started, so it receives the
        // extras the detail screen sent.
        DeviceEditActivity edit = Robolectric.buildActivity(DeviceEditActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("李四", text(edit, R.id.device_driver));
        EditText plate = (EditText) edit.findViewById(R.id.device_carno);
        plate.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("请输入车牌号"));   // nothing sent
        // The server still holds the old plate, so the empty plate never changed the stored car.
        assertEquals("沪B66888", server.state().devices.get("102").get("carLicense").getAsString());
        plate.setText("沪B66888");
        ((EditText) edit.findViewById(R.id.device_driver)).setText("王五");
        ((EditText) edit.findViewById(R.id.device_mobile)).setText("13900000009");
        edit.findViewById(R.id.btnConfirm).performClick();
        // The edit screen must both be finishing and have toasted success before the stored driver
        // is checked.
        waitFor(() -> edit.isFinishing() && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("王五", server.state().devices.get("102").get("carDriver").getAsString());
        // The detail screen stays open during the edit, and the test relies on pausing and
        // resuming it to show the new driver and mobile.
        c.pause().resume();
        waitFor(() -> text(detail, R.id.device_driver).equals("王五") && text(detail, R.id.device_mobile).equals("13900000009"));
    }
}
