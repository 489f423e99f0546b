/*
 * Lifecycle callbacks of a call: ringing, early media, established, hangup and error. The method
 * set is the same as PhoneCallEventListener's, but neither interface extends the other, so a
 * listener for one is not accepted as the other.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;

public interface ViberCallEventListener {

    void onRinging(CallRingingEvent callRingingEvent);

    void onEarlyMedia(CallEarlyMediaEvent callEarlyMediaEvent);

    void onEstablished(CallEstablishedEvent callEstablishedEvent);

    void onHangup(CallHangupEvent callHangupEvent);

    /**
     * Uses the conference package's ErrorEvent, the same error type as every other listener here.
     */
    void onError(ErrorEvent errorEvent);
}
