/*
 * After login() stores the seeded account, the test walks from Setting to AccountSafe to
 * ChangePass, building each activity from the intent the one before it started. It then submits
 * three field combinations through type and checks the toast each gives, whether the screen
 * finishes, and the password the server now stores.
 */
package com.renlera.track.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: change the password from Setting → account safety; the server checks the old one. */
public class ChangePassActivityTest extends AppTestCase {

    private void type(ChangePassActivity a, String old, String password, String again) {
        ((EditText) a.findViewById(R.id.changepass_old)).setText(old);
        ((EditText) a.findViewById(R.id.changepass_new)).setText(password);
        ((EditText) a.findViewById(R.id.changepass_again)).setText(again);
        // Validation and the request start only on this click, so each result is awaited through
        // the toast.
        a.findViewById(R.id.changepass_confirm).performClick();
    }

    @Test
    public void changePassword() throws Exception {
        login();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_account_safe).performClick();
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals(MOBILE, ((TextView) safe.findViewById(R.id.account_safe_mobile)).getText().toString());
        safe.findViewById(R.id.account_safe_change_pass).performClick();
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class, shadowOf(safe).getNextStartedActivity()).setup().get();
        type(change, PASSWORD, "secret2", "secret3");
        // Waits until the latest toast shows this text, since a reply may land on a later turn of
        // the looper.
        waitFor(() -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        type(change, "wrong1", "secret2", "secret2");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong old password leaves the screen open for another try.
        assertFalse(change.isFinishing());
        type(change, PASSWORD, "secret2", "secret2");
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only the successful change finishes the screen.
        assertTrue(change.isFinishing());
        // Read from the server's own state, so the new password is known to be stored; the reset
        // before each test restores the seeded one.
        assertEquals("secret2", server.state().users.get(MOBILE).get("password").getAsString());
    }
}
