/*
 * Extends BasicCallRequest, which takes token, context and destination, with a
 * WebrtcCallEventListener that receives the WebRTC call's events.
 */
package com.brarotro.webrtc.sdk.api.call;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brarotro.webrtc.sdk.api.event.WebrtcCallEventListener;

public class CallWebrtcRequest extends BasicCallRequest {

    private final WebrtcCallEventListener webrtcCallEventListener;

    public CallWebrtcRequest(String token, Context context, String destination, WebrtcCallEventListener webrtcCallEventListener) {
        super(token, context, destination);
        this.webrtcCallEventListener = webrtcCallEventListener;
    }

    /**
     * NonNull only documents the contract; the constructor does not check, so a null listener
     * passed in comes back here.
     */
    @NonNull
    public WebrtcCallEventListener getWebrtcCallEventListener() {
        return webrtcCallEventListener;
    }
}
