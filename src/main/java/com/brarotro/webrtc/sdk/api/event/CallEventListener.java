/*
 * Callbacks for the lifecycle of one call: ringing, early media, establishment, updates, hangup
 * and error, each with its own event type. An implementation must provide all six, even if it
 * ignores some.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallErrorEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallUpdatedEvent;

public interface CallEventListener {

    void onRinging(CallRingingEvent callRingingEvent);

    /**
     * Called for media that arrives before the call is established.
     */
    void onEarlyMedia(CallEarlyMediaEvent callEarlyMediaEvent);

    void onEstablished(CallEstablishedEvent callEstablishedEvent);

    void onUpdated(CallUpdatedEvent callUpdatedEvent);

    void onHangup(CallHangupEvent callHangupEvent);

    void onError(CallErrorEvent callErrorEvent);
}
