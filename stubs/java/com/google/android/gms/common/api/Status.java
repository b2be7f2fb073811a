package com.google.android.gms.common.api;

// Stand-in (stubs/) for Play Services' Status.

public final class Status {
    public static final int SUCCESS = 0;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success in this stub, while Play Services' Status.isSuccess also
        // accepts negative codes.
        return statusCode == SUCCESS;
    }
}
