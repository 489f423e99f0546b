/*
 * An invitation that is answered once: accept returns the joined Conference and routes its events
 * to the given listener, while decline refuses it. The invite's own listener, set separately,
 * receives events about the invitation itself.
 */
package com.brarotro.webrtc.sdk.api.conference;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;

/**
 * An invitation to a conference received by push. It expires if neither accepted nor declined.
 */
public interface ConferenceInvite {
    String id();

    ConferenceUser caller();

    RecordingOptions recordingOptions();

    void setEventListener(ConferenceInviteEventListener conferenceInviteEventListener);

    Conference accept(ConferenceEventListener conferenceEventListener);

    /**
     * Same as the one-argument accept but also applies the given conference options on joining.
     */
    Conference accept(ConferenceEventListener conferenceEventListener, ConferenceOptions conferenceOptions);

    void decline();
}
