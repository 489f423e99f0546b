/*
 * A WebRTC call received from another party, with accept and decline, each with or without
 * options.
 */
package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.call.options.DeclineOptions;
import com.brarotro.webrtc.sdk.api.call.options.WebrtcCallOptions;

public interface IncomingWebrtcCall extends WebrtcCall {
    void accept();

    void accept(WebrtcCallOptions callOptions);

    void decline();

    void decline(DeclineOptions declineOptions);
}
