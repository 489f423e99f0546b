/*
 * Base request that CallConversationsRequest and CallDynamicDestinationRequest extend unchanged;
 * its four values are set once in the constructor and only read afterward.
 */
package com.brarotro.webrtc.sdk.api.call;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brarotro.webrtc.sdk.api.event.CallEventListener;

/**
 * Immutable bundle for placing a call: access token, Android context, destination, and the
 * listener that receives the call's events.
 */
public class CallRequest {

    private final String token;
    private final Context context;
    private final String destination;
    private final CallEventListener callEventListener;

    public CallRequest(String token, Context context, String destination, CallEventListener callEventListener) {
        this.token = token;
        this.context = context;
        this.destination = destination;
        this.callEventListener = callEventListener;
    }

    /**
     * The NonNull annotations on these getters document the expected contract, but the constructor
     * checks no argument, so a null passed in is returned as is and may fail later where it is
     * used.
     */
    @NonNull
    public CallEventListener getCallEventListener() {
        return callEventListener;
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
