/*
 * Fieldless marker event. Its type alone is the signal.
 */
package com.brarotro.webrtc.sdk.impl.event;

public class RTCReconnectingEvent {
}
