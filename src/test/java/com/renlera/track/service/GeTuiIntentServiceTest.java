/*
 * Follows one push session through the app: the splash screen registers with the push SDK and
 * stores the client id under "gt_clientid", login sends that id to the server, a pushed alarm
 * payload produces a notification, and logout removes the id on the server, clears "user_token"
 * and turns push off. Each step builds on the SharedPref contents and server state left by the
 * step before, so the order of the steps cannot change. Message settings are changed before the
 * push is delivered, because the notification channel's sound and vibration are checked against
 * them.
 */
package com.renlera.track.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.igexin.sdk.PushManager;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.activity.DeviceAlarmActivity;
import com.renlera.track.activity.LoginActivity;
import com.renlera.track.activity.MainActivity;
import com.renlera.track.activity.SettingActivity;
import com.renlera.track.activity.SettingMsgActivity;
import com.renlera.track.activity.SplashActivity;
import com.renlera.track.util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J48: the push client id goes with login and logout; a pushed alarm shows a notification opening the car's alarms. */
public class GeTuiIntentServiceTest extends AppTestCase {

    @Test
    public void clientIdAtLoginAndLogoutAndAlarmNotification() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPref pref = new SharedPref(app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Registration finishes asynchronously, so the test waits for the stored id before
        // comparing it with the id the SDK reports.
        waitFor(() -> pref.getString("gt_clientid") != null);
        String clientId = PushManager.getInstance().getClientid(app);
        assertEquals(clientId, pref.getString("gt_clientid"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_mobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_confirm).performClick();
        // LoginActivity finishes only after the server accepts the credentials; the server's user
        // record must then hold the same client id that was stored at splash time.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(clientId, server.state().users.get(MOBILE).get("clientId").getAsString());

        SettingMsgActivity settings = Robolectric.buildActivity(SettingMsgActivity.class).setup().get();
        ToggleButton sound = (ToggleButton) settings.findViewById(R.id.toggleButtonSound);
        sound.setPressed(true);
        sound.performClick();   // sound off, vibration stays on
        // "modelVal" 102 must reappear as the notification intent's "deviceId" extra, and
        // "description" must become the notification's content text.
        String payload = "{\"title\":\"超速报警\",\"model\":\"alarm\",\"modelVal\":\"102\",\"description\":\"沪B66888 车速 96km/h\"}";
        // The app builds the notification after delivery rather than in the deliver call itself,
        // so the next step polls the notification manager until one entry appears.
        assertTrue(PushManager.getInstance().deliver(app, payload.getBytes(StandardCharsets.UTF_8)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("沪B66888 车速 96km/h", shadowOf(notification).getContentText().toString());
        // Sound and vibration are read from the channel the notification names, since with
        // channels those settings belong to the channel and not to the notification.
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        assertNull(channel.getSound());
        assertTrue(channel.shouldVibrate());

        // The saved intent inside the PendingIntent is what a tap on the notification would start,
        // so building DeviceAlarmActivity from it shows where the tap leads.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("102", open.getStringExtra("deviceId"));
        DeviceAlarmActivity alarms = Robolectric.buildActivity(DeviceAlarmActivity.class, open).setup().get();
        ListView list = (ListView) alarms.findViewById(R.id.device_alarm);
        waitFor(() -> list.getCount() == 3);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_logout).performClick();
        // Logout asks for confirmation in a dialog; only pressing its OK button sends the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitFor(() -> !server.state().users.get(MOBILE).has("clientId") && pref.getString("user_token") == null);   // the server answers before the app has the reply
        assertNull(pref.getString("user_token"));
        // Besides clearing the token, logout must also turn push off in the SDK, so no more alarms
        // reach the device.
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
    }
}
