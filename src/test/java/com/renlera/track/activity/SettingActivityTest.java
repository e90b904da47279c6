/*
 * Covers SettingActivity: logging out from it and opening its three help pages. The logout test
 * reaches the screen from MainActivity's Mine tab and confirms in the dialog. It then checks that
 * both screens finish, that the stored token and user info are gone, and that the test server no
 * longer holds the token. The help test opens each page in WebActivity and fetches its URL to see
 * that the page contains the same title.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.activity.fragment.MineFragment;
import com.renlera.track.util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: log out; J11: the help pages. */
public class SettingActivityTest extends AppTestCase {

    @Test
    public void logoutClearsAccountAndStack() throws Exception {
        // Keeps the token so the server side can be checked after logout.
        String token = login().accessToken.accessToken;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // Runs the queued work so the Mine fragment is attached before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The settings button sits in MineFragment's toolbar, so the fragment is searched for
            // among the attached fragments.
            if (f instanceof MineFragment) f.getView().findViewById(R.id.toolbar_right_image_btn).performClick();
        }
        Intent toSetting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSetting.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSetting).setup().get();
        setting.findViewById(R.id.setting_logout).performClick();
        assertEquals("是否退出登录？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message)).getText().toString());
        // Logout only goes ahead once the confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Both screens finish, so going back cannot return to the signed-in app.
        assertTrue(main.isFinishing() && setting.isFinishing());
        SharedPref pref = new SharedPref(setting);
        assertNull(pref.getString("user_token"));
        assertNull(pref.getString("user_info"));
        // Logout also ends the session on the server.
        assertFalse(server.state().tokens.containsKey(token));
        assertEquals("[]", server.state().plain.toString());   // password and token go over https only
    }

    @Test
    public void helpPagesOpenWithTheirTitles() throws Exception {
        login();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] buttons = {R.id.setting_question, R.id.setting_feedback, R.id.setting_aboutus};
        String[] titles = {"常见问题", "意见反馈", "关于我们"};
        String[] urls = {"http://api.tracker.example/info/question", "https://api.easyapi.com/feedback?appKey=YOUR_APP_KEY",
                "http://api.tracker.example/info/about"};
        // The three arrays line up by index: button, title, URL.
        for (int i = 0; i < 3; i++) {
            setting.findViewById(buttons[i]).performClick();
            // Runs the queued work so the screen started by the click is recorded before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            try (InputStream in = new URL(urls[i]).openStream()) {   // the page the WebView shows
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(titles[i]));
            }
        }
    }
}
