// Stand-in for Google's native WebRTC engine (org.webrtc, libjingle_peerconnection): a plain-Java replacement
// that moves no media; it keeps state and derives its results from the calls it gets.
package org.webrtc;

/** The DTMF sender of an audio RtpSender: it can insert tones while the sender holds an audio track and the far end takes telephone-event. */
public class DtmfSender {
    private final RtpSender sender;

    DtmfSender(RtpSender sender) {
        this.sender = sender;
    }

    public boolean canInsertDtmf() {
        MediaStreamTrack track = sender.track();
        return sender.telephoneEvent && track != null && MediaStreamTrack.AUDIO_TRACK_KIND.equals(track.kind());
    }

    /** No tones are played: it tells whether they could be. */
    public boolean insertDtmf(String tones, int duration, int interToneGap) {
        return canInsertDtmf();
    }
}
