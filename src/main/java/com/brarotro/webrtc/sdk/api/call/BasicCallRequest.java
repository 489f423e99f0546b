/*
 * Holds the token, Android Context and destination shared by call requests. The constructor is
 * protected, so outside this package instances come only through subclasses such as
 * CallViberRequest, which add their own fields.
 */
package com.brarotro.webrtc.sdk.api.call;

import android.content.Context;

import androidx.annotation.NonNull;

public class BasicCallRequest {
    private final String token;
    private final Context context;
    private final String destination;

    protected BasicCallRequest(String token, Context context, String destination) {
        this.token = token;
        this.context = context;
        this.destination = destination;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getDestination() {
        return destination;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
