/*
 * One-method callback that receives each incoming application call, wrapped in an
 * IncomingApplicationCallEvent.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.rtc.IncomingApplicationCallEvent;

public interface IncomingApplicationCallEventListener {
    void onIncomingApplicationCall(IncomingApplicationCallEvent incomingApplicationCallEvent);
}
