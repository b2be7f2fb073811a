package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' DataItem: a uri and its bytes.

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    private final byte[] data;

    DataItem(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }
}
