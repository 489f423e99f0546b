/*
 * One-method callback that receives an incoming WebRTC call wrapped in its event.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.rtc.IncomingWebrtcCallEvent;

public interface IncomingBasicCallEventListener {
    void onIncomingWebrtcCall(IncomingWebrtcCallEvent incomingWebrtcCallEvent);
}
