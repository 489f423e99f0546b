package sdp.observer;

import com.brarotro.webrtc.sdk.impl.call.CallIdentifier;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import app.call.signaling.SignalingJson;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Applies the renegotiated SDP locally without changes and sends it in an update-call message with
 * the given SDP type. Only onCreateSuccess does anything, so create and set failures are dropped.
 */
public class RenegotiationObserver extends LoggingSdpObserver {

    private CallIdentifier callId;
    private PeerConnection peerConnection;
    private Gateway gateway;
    private String sdpType;

    public RenegotiationObserver(CallIdentifier callId, PeerConnection peerConnection, Gateway gateway, String sdpType) {
        this.callId = callId;
        this.peerConnection = peerConnection;
        this.gateway = gateway;
        this.sdpType = sdpType;
    }


    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        peerConnection.setLocalDescription(new LoggingSdpObserver(),sdp);
        // Sent without waiting for the local set to succeed.
        gateway.sendMessage(SignalingJson.buildUpdateCall(callId,sdp.description,sdpType));
    }

    @Override
    public void onSetFailure(String error) {
    }

    @Override
    public void onSetSuccess() {
    }
}
