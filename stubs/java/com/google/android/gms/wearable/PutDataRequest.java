package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' PutDataRequest: the path and bytes of a data item to store.

public class PutDataRequest {
    private final String path;
    private final byte[] data;

    PutDataRequest(String path, byte[] data) {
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
