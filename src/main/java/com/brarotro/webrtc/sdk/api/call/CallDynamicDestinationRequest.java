/*
 * Call request with a dynamic destination; adds nothing and hands all four values straight to
 * CallRequest.
 */
package com.brarotro.webrtc.sdk.api.call;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.event.CallEventListener;

public class CallDynamicDestinationRequest extends CallRequest {

    public CallDynamicDestinationRequest(String token, Context context, String destination, CallEventListener callEventListener) {
        super(token, context, destination, callEventListener);
    }
}
