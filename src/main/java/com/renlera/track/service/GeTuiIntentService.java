/*
 * Handles two push callbacks. The client id is stored in the settings. Each message payload is
 * parsed from UTF-8 JSON and turned into a notification whose tap opens the alarm records, the
 * recharge screen or the message screen, with matching extras. Sound and vibration follow two
 * stored settings, both on by default. On Android 8 and later, the notification is rebuilt onto a
 * channel made for that sound and vibration choice.
 */
package com.renlera.track.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.renlera.track.R;
import com.renlera.track.activity.DeviceAlarmActivity;
import com.renlera.track.activity.MessageActivity;
import com.renlera.track.activity.RechargActivity;
import com.renlera.track.comm.Constants;
import com.renlera.track.util.SharedPref;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the push client id (sent at login) and the pushed messages, shown as notifications.
 */
public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The id is only stored here; it is sent to the server later, at login.
        new SharedPref(context).setString(Constants.GETUI_CLIENTID, clientid);
    }

    /**
     * The payload is a MessageModel: model "alarm" opens the device's alarm records, "recharge" its
     * card recharge (modelVal is the deviceId), anything else shows as a system message.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded as UTF-8, so Chinese titles and text survive.
        MessageModel message = new Gson().fromJson(new String(msg.getPayload(), Charset.forName("UTF-8")), MessageModel.class);
        Bundle bundle = new Bundle();
        // Any model other than "alarm" or "recharge", including null, falls through to
        // MessageActivity.
        Class<?> screen = MessageActivity.class;
        if ("alarm".equals(message.model) || "recharge".equals(message.model)) {
            screen = "alarm".equals(message.model) ? DeviceAlarmActivity.class : RechargActivity.class;
            bundle.putString("deviceId", message.modelVal);
        } else {
            // The time shown is when the message arrived on the phone, not a time from the
            // payload.
            bundle.putString("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            bundle.putString("text", message.description);
        }
        // A service has no activity task, so NEW_TASK is required to start a screen from it.
        Intent intent = new Intent(context, screen).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The current time in milliseconds, cut to an int, serves as both the notification id and
        // the PendingIntent request code. Each notification therefore keeps its own extras, though
        // two messages in the same millisecond would replace each other.
        int id = (int) System.currentTimeMillis();
        SharedPref sharedPref = new SharedPref(context);
        // With DEFAULT_SOUND 1 and DEFAULT_VIBRATE 2, both settings on gives 3, and sound on with
        // vibration off gives 1.
        int defaults = (sharedPref.getBoolean(Constants.SETTING_MSG_SOUND, true) ? Notification.DEFAULT_SOUND : 0)
                | (sharedPref.getBoolean(Constants.SETTING_MSG_SHARK, true) ? Notification.DEFAULT_VIBRATE : 0);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message.title)
                .setContentText(message.description)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   // Android 8+ shows only notifications with a channel: one per sound/vibration choice
            // A channel's sound and vibration cannot change once created, so the id carries the
            // choice, for example "msg3" or "msg1". Creating an existing id again keeps the
            // existing channel.
            NotificationChannel channel = new NotificationChannel("msg" + defaults, "消息提醒", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration((defaults & Notification.DEFAULT_VIBRATE) != 0);
            if ((defaults & Notification.DEFAULT_SOUND) == 0)
                channel.setSound(null, null);
            manager.createNotificationChannel(channel);
            // The compat builder set no channel, so the notification is rebuilt from its own
            // content with the channel id added.
            notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(channel.getId()).build();
        }
        // Notifying with the same id as the PendingIntent code would replace a notification only
        // if the ids collide.
        manager.notify(id, notification);
    }
}
