package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' Node.

public interface Node {
    String getId();
}
