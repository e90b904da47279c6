package com.renlera.track.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service given to PushManager.initialize; the push SDK does the work.
 */
public class GeTuiPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because no client binds to this service.
        return null;
    }
}
