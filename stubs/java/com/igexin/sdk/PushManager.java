// Stand-in for the GeTui push SDK's PushManager. GeTui's push service can't be had: once pushing is
// initialised and the intent service registered, the registered GTIntentService subclass is made
// (on the app's context) and gets a client id (a random hex id, stable for the process) through
// onReceiveClientId on the main thread, again at each initialisation. Test-facing:
// deliver(Context, byte[]) hands it a pass-through message (onReceiveMessageData) while push is on.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private boolean on;

    public static PushManager getInstance() { return INSTANCE; }

    /**
     * userServiceClass is ignored in this stub, whereas GeTui's SDK starts that service class to
     * run its push connection.
     */
    public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        on = true;
        sendClientId(context);
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> serviceClass) {
        if (this.serviceClass == serviceClass) return;
        this.serviceClass = serviceClass;
        service = null;
        sendClientId(context);
    }

    public void turnOffPush(Context context) { on = false; }

    public boolean isPushTurnedOn(Context context) { return on; }

    public String getClientid(Context context) { return on ? clientId : null; }

    /** Test-facing: a pass-through message with this payload reaches the intent service. */
    public boolean deliver(final Context context, final byte[] payload) {
        if (!on || serviceClass == null) return false;
        main.post(new Runnable() {
            @Override
            public void run() {
                GTIntentService s = service(context);
                s.onReceiveMessageData(s, new GTTransmitMessage(payload));
            }
        });
        return true;
    }

    private void sendClientId(final Context context) {
        if (!on || serviceClass == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                GTIntentService s = service(context);
                s.onReceiveClientId(s, clientId);
            }
        });
    }

    private GTIntentService service(Context context) {
        if (service == null || service.getBaseContext() != context.getApplicationContext()) {
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            service.attach(context.getApplicationContext());
        }
        return service;
    }
}
