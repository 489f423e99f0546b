/*
 * On successful creation, applies the answer unchanged as the local description, with only its
 * outcome logged. It then sends a start-video-conference message carrying the call id, conference
 * id, SDP text and stored SDP type. The send does not depend on the set succeeding, so the answer
 * goes out even if applying it fails. Create failures and both set callbacks are silenced by empty
 * overrides.
 */
package sdp.observer;

import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import app.call.signaling.SignalingJson;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class SendAnswerObserver extends LoggingSdpObserver {

    private final String callId;
    private final String conferenceId;
    private final PeerConnection peerConnection;
    private final Gateway gateway;
    /**
     * Sent as given alongside the SDP text; it is not compared with the answer's own type.
     */
    private final SessionDescription.Type sdpType;

    public SendAnswerObserver(
            String callId,
            String conferenceId,
            PeerConnection peerConnection,
            Gateway gateway,
            SessionDescription.Type sdpType
    ) {
        this.callId = callId;
        this.conferenceId = conferenceId;
        this.peerConnection = peerConnection;
        this.gateway = gateway;
        this.sdpType = sdpType;
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onCreateSuccess(SessionDescription answer) {
        peerConnection.setLocalDescription(new LoggingSdpObserver(), answer);
        gateway.sendMessage(SignalingJson.buildStartVideoConference(callId, conferenceId, answer.description, sdpType));
    }

    @Override
    public void onSetFailure(String error) {
    }

    @Override
    public void onSetSuccess() {
    }
}
