/*
 * One-method callback that receives an incoming call wrapped in its event.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;

public interface IncomingCallEventListener {
    void onIncomingCall(IncomingCallEvent incomingCallEvent);
}
