/*
 * Logs in, opens the Mine tab and checks that it shows the stored user's nickname, signature and
 * the male icon. It then taps the call button and expects a confirm dialog showing the service
 * number; confirming starts ACTION_DIAL with that number as a tel: URI.
 */
package com.renlera.track.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** J12: the Mine tab shows the stored user and calls customer service. */
public class MineFragmentTest extends AppTestCase {

    @Test
    public void showsUserAndDialsCustomerService() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, null);
        click(main.findViewById(R.id.main_tab_mine));
        TextView nick = (TextView) main.findViewById(R.id.tv_nick);
        assertEquals("演示用户", nick.getText().toString());
        assertEquals("一路平安", ((TextView) main.findViewById(R.id.tv_sign)).getText().toString());
        // Drawables loaded from the same resource share one constant state, so assertSame shows
        // that the right-hand drawable (index 2 in left, top, right, bottom order) is ic_sex_man.
        assertSame(main.getResources().getDrawable(R.mipmap.ic_sex_man).getConstantState(),
                nick.getCompoundDrawables()[2].getConstantState());

        click(main.findViewById(R.id.btn_call));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("400-0000000", ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        // Confirming starts the dialer only; ACTION_DIAL needs no call permission.
        click(dialog.findViewById(R.id.confirm_ok));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000000", dial.getDataString());
    }
}
