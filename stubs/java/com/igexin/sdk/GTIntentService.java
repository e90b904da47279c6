// Stand-in for the GeTui push SDK's GTIntentService: the base of the app's service that receives
// the push client id and the pass-through messages (PushManager calls it on the main thread).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }

    void attach(Context context) {
        attachBaseContext(context);
        onCreate();
    }

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
}
