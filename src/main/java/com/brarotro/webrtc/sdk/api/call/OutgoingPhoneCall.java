/*
 * Marks a phone call this device placed; adds nothing to PhoneCall.
 */
package com.brarotro.webrtc.sdk.api.call;

public interface OutgoingPhoneCall extends PhoneCall {
}
