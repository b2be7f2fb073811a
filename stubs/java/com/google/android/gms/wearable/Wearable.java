package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' Wearable entry point. The data layer runs in this process
// for one device, which is its only node (see DataLayer): data items, data listeners, messages to
// the manifest's WearableListenerService.

public final class Wearable {
    public static final Object API = new Object();

    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}
