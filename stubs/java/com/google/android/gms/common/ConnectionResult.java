package com.google.android.gms.common;

// Stand-in (stubs/) for Play Services' ConnectionResult: the outcome of connecting a
// GoogleApiClient to the in-process data layer.

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
