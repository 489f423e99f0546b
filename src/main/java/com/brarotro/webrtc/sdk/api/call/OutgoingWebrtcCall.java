/*
 * Marks a WebRTC call this device placed; adds nothing to WebrtcCall.
 */
package com.brarotro.webrtc.sdk.api.call;

public interface OutgoingWebrtcCall extends WebrtcCall {
}
