package com.google.android.gms.common.api;

// Stand-in (stubs/) for Play Services' PendingResult: the call has already been carried out by
// the in-process data layer; its result reaches the callback on the main thread, as Play
// Services delivers it.

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
