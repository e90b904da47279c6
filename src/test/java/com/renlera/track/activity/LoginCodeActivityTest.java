/*
 * Logs in through the SMS-code screen reached from the login screen's code button. The mobile is
 * typed and a code requested, then the code the server issued for that mobile is typed back.
 * Confirming must open MainActivity and store the mobile and a token the server knows for it.
 */
package com.renlera.track.activity;

import android.widget.EditText;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.model.AccessToken;
import com.renlera.track.util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J4: log in with an SMS code. */
public class LoginCodeActivityTest extends AppTestCase {

    @Test
    public void codeLoginStoresAccountAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_code).performClick();
        // The code screen is built from the intent the login screen started.
        LoginCodeActivity code = Robolectric.buildActivity(LoginCodeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) code.findViewById(R.id.login_code_mobile)).setText(MOBILE);
        code.findViewById(R.id.login_get_code).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) code.findViewById(R.id.login_code_token)).setText(server.smsCode(MOBILE));
        code.findViewById(R.id.login_code_confirm).performClick();
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        SharedPref pref = new SharedPref(code);
        assertEquals(MOBILE, pref.getString("login_mobile"));
        assertEquals(MOBILE, server.state().tokens.get(pref.getJsonInfo("user_token", AccessToken.class).accessToken));
    }
}
