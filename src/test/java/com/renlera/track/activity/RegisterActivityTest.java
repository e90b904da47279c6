/*
 * Registers a new mobile number through RegisterActivity and then logs in with it. Along the way
 * it checks the agreement page, the SMS code request, the password the server stores, and the
 * hand-off from login to MainActivity. The second test drives the code button's countdown by
 * posting message 1 to the screen's handler instead of waiting, and checks that a second request
 * disables the button and counts down again.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J2: register with an SMS code; the new account then logs in. */
public class RegisterActivityTest extends AppTestCase {

    /**
     * The number used for the new account in both tests.
     */
    private static final String NEW_MOBILE = "13912345678";

    @Test
    public void registerThenLogIn() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.register_agreement).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        // The agreement page is loaded over plain http.
        assertEquals("http://api.tracker.example/info/agreement", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        ((EditText) reg.findViewById(R.id.register_mobile)).setText(NEW_MOBILE);
        reg.findViewById(R.id.register_get_code).performClick();
        // The code is read from the test server only after the screen confirms it was sent, so the
        // code exists when the field is filled.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reg.findViewById(R.id.register_token)).setText(server.smsCode(NEW_MOBILE));
        ((EditText) reg.findViewById(R.id.register_password)).setText("secret1");
        ((CheckBox) reg.findViewById(R.id.register_agree)).setChecked(true);
        reg.findViewById(R.id.register_confirm).performClick();
        // Registration ends by starting the login screen after a server call, so the test waits
        // for it.
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("secret1", server.state().users.get(NEW_MOBILE).get("password").getAsString());
        assertEquals("[]", server.state().plain.toString());   // password and token go over https only

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen opens already filled in with the new number from the intent.
        assertEquals(NEW_MOBILE, ((EditText) login.findViewById(R.id.login_mobile)).getText().toString());
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_confirm).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** S3: after a countdown has run out, the next code request counts down from 60 again. */
    @Test
    public void secondCodeRequestCountsDownAgain() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button getCode = (Button) reg.findViewById(R.id.register_get_code);
        ((EditText) reg.findViewById(R.id.register_mobile)).setText(NEW_MOBILE);
        getCode.performClick();
        waitFor(() -> !getCode.isEnabled());
        // Each message 1 stands for one tick of the timer, and idling runs it at once. The loop
        // ends when the countdown enables the button again.
        while (!getCode.isEnabled()) {   // the timer's ticks, without waiting the minute
            reg.handler.sendEmptyMessage(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        getCode.performClick();
        waitFor(() -> !getCode.isEnabled());
        reg.handler.sendEmptyMessage(1);
        // A single tick after the second request already shows 重新获取 followed by a number, so the
        // count has started over instead of staying finished.
        waitFor(() -> getCode.getText().toString().matches("重新获取\\d+"));
        assertFalse(getCode.isEnabled());
    }
}
