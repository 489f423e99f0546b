/*
 * Answer state of an incoming call: pending, accepted or declined.
 */
package com.brarotro.webrtc.sdk.impl.call;

public enum IncomingCallAnswer {
    PENDING,
    ACCEPTED,
    DECLINED
}
