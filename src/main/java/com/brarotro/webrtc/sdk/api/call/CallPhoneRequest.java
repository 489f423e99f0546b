/*
 * Extends BasicCallRequest, which takes token, context and destination, with a
 * PhoneCallEventListener in place of the generic CallEventListener that CallRequest carries.
 */
package com.brarotro.webrtc.sdk.api.call;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brarotro.webrtc.sdk.api.event.PhoneCallEventListener;

/**
 * Phone variant of a call request. The caller number goes in PhoneCallOptions.
 */
public class CallPhoneRequest extends BasicCallRequest {

    private final PhoneCallEventListener phoneCallEventListener;

    public CallPhoneRequest(String token, Context context, String destination, PhoneCallEventListener phoneCallEventListener) {
        super(token, context, destination);
        this.phoneCallEventListener = phoneCallEventListener;
    }

    /**
     * NonNull only documents the contract; the constructor does not check, so a null listener
     * passed in comes back here.
     */
    @NonNull
    public PhoneCallEventListener getPhoneCallEventListener() {
        return phoneCallEventListener;
    }
}
