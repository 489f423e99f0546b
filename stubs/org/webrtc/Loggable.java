// Stand-in for Google's native WebRTC engine (org.webrtc, libjingle_peerconnection): a plain-Java replacement
// that moves no media; it keeps state and derives its results from the calls it gets.
package org.webrtc;

/** Receives the engine's own log lines (here: description failures). */
public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
