// Stand-in for Google's native WebRTC engine (org.webrtc, libjingle_peerconnection): a plain-Java replacement
// that moves no media; it keeps state and derives its results from the calls it gets.
package org.webrtc;

import java.util.Collections;
import java.util.List;

/** One m= section: a sender, a receiver, a direction and (once negotiated) a mid. */
public class RtpTransceiver {
    public enum RtpTransceiverDirection {
        SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE;

        boolean sends() {
            return this == SEND_RECV || this == SEND_ONLY;
        }

        boolean receives() {
            return this == SEND_RECV || this == RECV_ONLY;
        }
    }

    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;
        final List<String> streamIds;

        public RtpTransceiverInit() {
            this(RtpTransceiverDirection.SEND_RECV);
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this(direction, Collections.emptyList());
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
            this.direction = direction;
            this.streamIds = streamIds;
        }
    }

    private final MediaStreamTrack.MediaType mediaType;
    private final RtpSender sender;
    private final RtpReceiver receiver;
    private volatile RtpTransceiverDirection direction;
    private volatile boolean stopped;
    volatile String mid;
    /** Created by addTrack (so a remote offer may take it over); first SSRC (video: +1 is its RTX SSRC). */
    final boolean fromAddTrack;
    final long ssrc;
    /** Negotiated state, kept by the PeerConnection. */
    boolean sending;
    boolean receiving;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiverDirection direction, MediaStreamTrack track,
                   List<String> streamIds, boolean fromAddTrack, long ssrc, MediaStreamTrack receiverTrack) {
        this.mediaType = mediaType;
        this.direction = direction;
        this.sender = new RtpSender(mediaType, track, streamIds);
        this.receiver = new RtpReceiver(receiverTrack);
        this.fromAddTrack = fromAddTrack;
        this.ssrc = ssrc;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    /** Null until a description that holds this transceiver has been created or applied. */
    public String getMid() {
        return mid;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    public boolean setDirection(RtpTransceiverDirection direction) {
        if (stopped) {
            return false;
        }
        this.direction = direction;
        return true;
    }

    public void stop() {
        stopped = true;
    }

    boolean isStopped() {
        return stopped;
    }
}
