/*
 * Logs in with mobile and password on a fresh LoginActivity. A correct pair must open
 * MainActivity, finish the login screen, and leave the mobile, access token and user info in
 * SharedPref. The server must know the stored token as the token of that mobile. Empty, short and
 * wrong input must each give its own toast.
 */
package com.renlera.track.activity;

import android.widget.EditText;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.User;
import com.renlera.track.util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: log in with the password. */
public class LoginActivityTest extends AppTestCase {

    /**
     * Builds a new login screen on every call, fills both fields and presses confirm, so repeated
     * calls never share typed text.
     */
    private LoginActivity fill(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_confirm).performClick();
        return login;
    }

    @Test
    public void passwordLoginStoresAccountAndOpensMain() {
        LoginActivity login = fill(MOBILE, PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        SharedPref pref = new SharedPref(login);
        assertEquals(MOBILE, pref.getString("login_mobile"));
        // The stored token is looked up in the server's token map, which must map it back to the
        // logged-in mobile.
        assertEquals(MOBILE, server.state().tokens.get(pref.getJsonInfo("user_token", AccessToken.class).accessToken));
        assertEquals(MOBILE, pref.getJsonInfo("user_info", User.class).username);
        assertEquals("[]", server.state().plain.toString());   // password and token go over https only
    }

    @Test
    public void badInputShowsToasts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_confirm).performClick();
        waitFor(() -> "请输入手机号".equals(ShadowToast.getTextOfLatestToast()));
        // A seven-digit number counts as a malformed mobile.
        fill("1380000", PASSWORD);
        waitFor(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        // With a well-formed mobile, the wrong password gives the credentials toast and starts no
        // next screen.
        LoginActivity wrong = fill(MOBILE, "654321");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }
}
