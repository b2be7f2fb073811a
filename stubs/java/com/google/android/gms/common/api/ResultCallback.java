package com.google.android.gms.common.api;

// Stand-in (stubs/) for Play Services' ResultCallback.

public interface ResultCallback<R> {
    void onResult(R result);
}
