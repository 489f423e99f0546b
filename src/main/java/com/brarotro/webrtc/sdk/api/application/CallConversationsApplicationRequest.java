/*
 * Application call request for conversations; adds nothing and passes token, context, application
 * id and listener straight to CallApplicationRequest.
 */
package com.brarotro.webrtc.sdk.api.application;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.event.ApplicationCallEventListener;

public class CallConversationsApplicationRequest extends CallApplicationRequest {

    public CallConversationsApplicationRequest(String token, Context context, String applicationId, ApplicationCallEventListener applicationCallEventListener) {
        super(token, context, applicationId, applicationCallEventListener);
    }
}
