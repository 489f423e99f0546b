/*
 * Turns a successful SDP creation into one gateway message, built by buildUnpublishVideoConference
 * from the stored call identifier. The created description is never applied to a connection or
 * sent.
 */
package sdp.observer;

import com.brarotro.webrtc.sdk.impl.call.CallIdentifier;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import app.call.signaling.SignalingJson;

import org.webrtc.SessionDescription;

public class CallIdentifierMessageObserver extends LoggingSdpObserver {

    private final CallIdentifier callId;
    private final Gateway gateway;

    public CallIdentifierMessageObserver(CallIdentifier callId, Gateway gateway) {
        this.callId = callId;
        this.gateway = gateway;
    }

    /**
     * These empty overrides replace the inherited logging, so create failures and both set results
     * pass silently.
     */
    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        gateway.sendMessage(SignalingJson.buildUnpublishVideoConference(callId));
    }

    @Override
    public void onSetFailure(String error) {
    }

    @Override
    public void onSetSuccess() {
    }
}
