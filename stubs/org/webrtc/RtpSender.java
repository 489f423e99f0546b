// Stand-in for Google's native WebRTC engine (org.webrtc, libjingle_peerconnection): a plain-Java replacement
// that moves no media; it keeps state and derives its results from the calls it gets.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpSender {
    private volatile MediaStreamTrack track;
    private volatile List<String> streamIds;
    private final DtmfSender dtmfSender;
    /** Whether the remote description takes telephone-event, so that DTMF can be sent. */
    volatile boolean telephoneEvent;

    RtpSender(MediaStreamTrack.MediaType mediaType, MediaStreamTrack track, List<String> streamIds) {
        this.track = track;
        this.streamIds = new ArrayList<>(streamIds);
        this.dtmfSender = mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO ? new DtmfSender(this) : null;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        this.track = track;
        return true;
    }

    public void setStreams(List<String> streamIds) {
        this.streamIds = new ArrayList<>(streamIds);
    }

    List<String> streamIds() {
        return streamIds;
    }

    /** Null for a video sender. */
    public DtmfSender dtmf() {
        return dtmfSender;
    }
}
