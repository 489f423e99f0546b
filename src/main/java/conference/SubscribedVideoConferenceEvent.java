/*
 * Reports a successful video conference subscribe with the remote streams, keyed by string, and a
 * session description, both fixed at construction.
 */
package conference;

import com.brarotro.webrtc.sdk.impl.call.RemoteStream;

import java.util.Map;

import org.webrtc.SessionDescription;

public class SubscribedVideoConferenceEvent {
    /**
     * The getter returns this same map, so anyone who modifies it changes what every other reader
     * of this event sees.
     */
    private final Map<String, RemoteStream> remoteStreams;
    private final SessionDescription sessionDescription;

    public SubscribedVideoConferenceEvent(Map<String, RemoteStream> remoteStreams, SessionDescription sessionDescription) {
        this.remoteStreams = remoteStreams;
        this.sessionDescription = sessionDescription;
    }

    public Map<String, RemoteStream> getRemoteStreams() {
        return remoteStreams;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }
}
