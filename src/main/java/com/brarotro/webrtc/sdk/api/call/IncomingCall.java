package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.call.options.CallOptions;

/**
 * A call received from another party. accept() takes effect only while the call is RINGING.
 */
public interface IncomingCall extends Call {
    void accept();

    void accept(CallOptions callOptions);

    void decline();
}
