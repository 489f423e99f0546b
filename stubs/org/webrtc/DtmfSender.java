// Stand-in for Google's native WebRTC engine (org.webrtc, libjingle_peerconnection): a plain-Java replacement
// that moves no media; it keeps state and derives its results from the calls it gets.
package org.webrtc;

/** The DTMF sender of an audio RtpSender: it can insert tones while the sender holds an audio track. */
public class DtmfSender {
    private final RtpSender sender;
    private final StringBuilder tones = new StringBuilder();
    private int duration;
    private int interToneGap;

    DtmfSender(RtpSender sender) {
        this.sender = sender;
    }

    public boolean canInsertDtmf() {
        MediaStreamTrack track = sender.track();
        return track != null && MediaStreamTrack.AUDIO_TRACK_KIND.equals(track.kind());
    }

    /** Records the tones (they are never played); false when no audio track is attached. */
    public synchronized boolean insertDtmf(String tones, int duration, int interToneGap) {
        if (!canInsertDtmf()) {
            return false;
        }
        this.tones.append(tones);
        this.duration = duration;
        this.interToneGap = interToneGap;
        return true;
    }

    /** All tones inserted so far. */
    public synchronized String tones() {
        return tones.toString();
    }
}
