package com.brarotro.webrtc.sdk.api.event;

public interface ConferenceInviteEventListener {
    /**
     * Called on a timer thread when the invite expires unanswered.
     */
    void onExpired();
}
