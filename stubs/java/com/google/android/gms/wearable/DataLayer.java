package com.google.android.gms.wearable;

// Stand-in (stubs/) for the part of Play Services that holds a device's data layer: its one node,
// its data items by uri, its data listeners and its WearableListenerService, which is found the
// way Play Services finds it, by the BIND_LISTENER intent filter in the app's manifest. Each
// application (each device) has its own. Everything reaches the app on the main thread.

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class DataLayer {
    static final String LOCAL_NODE_ID = "local-node";
    static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

    private static final Map<Context, DataLayer> DEVICES = new WeakHashMap<>();

    final Map<String, DataItem> items = new HashMap<>();
    final Set<DataApi.DataListener> listeners = new LinkedHashSet<>();
    private final Context context;
    private WearableListenerService listenerService;

    private DataLayer(Context context) {
        this.context = context;
    }

    static synchronized DataLayer of(GoogleApiClient client) {
        DataLayer layer = DEVICES.get(client.getContext());
        if (layer == null) {
            layer = new DataLayer(client.getContext());
            DEVICES.put(client.getContext(), layer);
        }
        return layer;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Starts the listener service on its first use; null when the manifest declares none. */
    WearableListenerService listenerService() {
        if (listenerService == null) {
            Intent intent = new Intent(BIND_LISTENER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
            if (found.isEmpty()) {
                return null;
            }
            try {
                Class<?> cls = Class.forName(found.get(0).serviceInfo.name, true, context.getClassLoader());
                WearableListenerService service = (WearableListenerService) cls.getDeclaredConstructor().newInstance();
                service.startForDataLayer(context);
                listenerService = service;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start " + found.get(0).serviceInfo.name, e);
            }
        }
        return listenerService;
    }
}
