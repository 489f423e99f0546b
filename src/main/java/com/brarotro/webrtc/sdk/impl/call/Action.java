package com.brarotro.webrtc.sdk.impl.call;

/**
 * The kinds of outgoing call. getName is the "action" the offer carries on the wire.
 */
public enum Action {

    CALL("call"),
    VIDEO_CALL("video_call"),
    SIP_CALL("sip_call"),
    PSTN_CALL("pstn_call"),
    DYNAMIC_DESTINATION_CALL("dynamic_destination_call"),
    CONVERSATIONS_CALL("conversations_call");

    private final String name;

    Action(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
