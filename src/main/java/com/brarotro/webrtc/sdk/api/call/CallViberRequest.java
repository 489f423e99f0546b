/*
 * Request for a Viber call, which adds the caller's from number and the listener for Viber call
 * events to the token, context and destination kept by BasicCallRequest.
 */
package com.brarotro.webrtc.sdk.api.call;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brarotro.webrtc.sdk.api.event.ViberCallEventListener;

public class CallViberRequest extends BasicCallRequest {

    private final ViberCallEventListener viberCallEventListener;
    private final String from;

    /**
     * The argument order is token, context, from, destination, listener: destination goes to the
     * base class and the rest stay here.
     */
    public CallViberRequest(String token, Context context, String from, String destination, ViberCallEventListener viberCallEventListener) {
        super(token, context, destination);
        this.viberCallEventListener = viberCallEventListener;
        this.from = from;
    }

    @NonNull
    public String getFrom() {
        return from;
    }

    @NonNull
    public ViberCallEventListener getViberCallEventListener() {
        return viberCallEventListener;
    }
}
