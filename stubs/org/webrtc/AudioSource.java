// Stand-in for Google's native WebRTC engine (org.webrtc, libjingle_peerconnection): a plain-Java replacement
// that moves no media; it keeps state and derives its results from the calls it gets.
package org.webrtc;

/** An audio source; no audio is made, so it keeps nothing. */
public class AudioSource {
    AudioSource(MediaConstraints constraints) {
    }

    public void dispose() {
    }
}
