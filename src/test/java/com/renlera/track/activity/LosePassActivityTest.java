/*
 * Resets the password from the login screen's lose_password link. After an SMS code is requested
 * and typed, mismatched passwords are refused with a toast, and matching ones finish the reset and
 * start a login screen. On that screen the old PASSWORD must fail, while newpass1 must open
 * MainActivity.
 */
package com.renlera.track.activity;

import android.widget.EditText;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J5: reset a forgotten password with an SMS code; the old one stops working, the new one logs in. */
public class LosePassActivityTest extends AppTestCase {

    /**
     * Fills only the two password fields and presses confirm; the mobile and code typed earlier
     * stay, so it can be called twice on one screen.
     */
    private void type(LosePassActivity a, String password, String again) {
        ((EditText) a.findViewById(R.id.losepass_password)).setText(password);
        ((EditText) a.findViewById(R.id.losepass_password_again)).setText(again);
        a.findViewById(R.id.losepass_confirm).performClick();
    }

    @Test
    public void resetThenLogInWithNewPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.lose_password).performClick();
        LosePassActivity lose = Robolectric.buildActivity(LosePassActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) lose.findViewById(R.id.losepass_mobile)).setText(MOBILE);
        lose.findViewById(R.id.losepass_get_code).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) lose.findViewById(R.id.losepass_token)).setText(server.smsCode(MOBILE));
        type(lose, "newpass1", "newpass2");
        waitFor(() -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        type(lose, "newpass1", "newpass1");
        waitFor(() -> shadowOf(lose).peekNextStartedActivity() != null);
        // The success toast is read only after the next screen's intent exists.
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // Only the password is typed here, so the login screen opened by the reset must already
        // hold the mobile; otherwise the mobile toast would appear instead of 用户名或密码错误.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shadowOf(lose).getNextStartedActivity()).setup().get();
        ((EditText) again.findViewById(R.id.login_password)).setText(PASSWORD);
        again.findViewById(R.id.login_confirm).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) again.findViewById(R.id.login_password)).setText("newpass1");
        again.findViewById(R.id.login_confirm).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
