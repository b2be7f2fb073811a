/*
 * Gives only path and data, whereas Play Services' MessageEvent also gives the source node id and
 * request id.
 */
package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' MessageEvent.

public class MessageEvent {
    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
