package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' WearableListenerService. The in-process data layer starts
// it for the first message to this device, as Android starts a service (base context, then
// onCreate), and hands it each message.

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called by the data layer: gives the service its base context and creates it. */
    public final void startForDataLayer(Context base) {
        attachBaseContext(base);
        onCreate();
    }
}
