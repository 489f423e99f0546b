/*
 * An application call received from a caller: adds accept and decline, each with or without
 * options, plus the caller's identity and display name.
 */
package com.brarotro.webrtc.sdk.api.application;

import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.DeclineOptions;

public interface IncomingApplicationCall extends ApplicationCall {
    void accept();

    void accept(CallOptions callOptions);

    void decline();

    void decline(DeclineOptions declineOptions);

    String from();

    String fromDisplayName();
}
