/*
 * Publishes a local offer once WebRTC creates it. SimulcastGroupEditor.addSimulcastGroup rewrites
 * the SDP text, the rewritten offer is applied as the local description, and the same text is sent
 * through the gateway. The message also carries mid labels for the camera and screen transceivers
 * and the stored SDP type. Sending does not wait for the local set to succeed, whose outcome is
 * only logged. Create-failure and set callbacks are not overridden, so they keep the inherited
 * logging.
 */
package sdp.observer;

import com.brarotro.webrtc.sdk.impl.call.CallIdentifier;
import com.brarotro.webrtc.sdk.impl.call.MidLabel;
import com.brarotro.webrtc.sdk.impl.call.VideoType;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import app.call.signaling.SignalingJson;
import util.webrtc.SimulcastGroupEditor;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

public class SendOfferObserver extends LoggingSdpObserver {

    private final CallIdentifier callId;
    private final String conferenceId;
    private final RtpTransceiver cameraTransceiver;
    private final RtpTransceiver screenTransceiver;
    private final PeerConnection peerConnection;
    private final Gateway gateway;
    private final String sdpType;

    public SendOfferObserver(
            CallIdentifier callId,
            String conferenceId,
            RtpTransceiver cameraTransceiver,
            RtpTransceiver screenTransceiver,
            PeerConnection peerConnection,
            Gateway gateway,
            String sdpType
    ) {
        this.callId = callId;
        this.conferenceId = conferenceId;
        this.cameraTransceiver = cameraTransceiver;
        this.screenTransceiver = screenTransceiver;
        this.peerConnection = peerConnection;
        this.gateway = gateway;
        this.sdpType = sdpType;
    }

    /**
     * Camera comes first, then screen. A null transceiver is left out, so the list can be empty
     * when both are null.
     */
    private List<MidLabel> buildMidLabels() {
        List<MidLabel> midLabelList = new ArrayList<>();
        if (cameraTransceiver != null) {
            midLabelList.add(new MidLabel(cameraTransceiver.getMid(), VideoType.CAMERA));
        }
        if (screenTransceiver != null) {
            midLabelList.add(new MidLabel(screenTransceiver.getMid(), VideoType.SCREENSHARE));
        }
        return midLabelList;
    }

    @Override
    public void onCreateSuccess(SessionDescription offer) {
        String newSdp = SimulcastGroupEditor.addSimulcastGroup(offer.description);

        // Keeps the original type and changes only the text; the created offer object is not used
        // again.
        SessionDescription newOffer = new SessionDescription(offer.type, newSdp);

        // The edited offer, not the created one, is applied, so the local state matches what is
        // sent.
        peerConnection.setLocalDescription(new LoggingSdpObserver(), newOffer);

        // When neither transceiver exists, toArray(new MidLabel[0]) below yields an empty array
        // rather than null.
        List<MidLabel> midLabelList = this.buildMidLabels();
        gateway.sendMessage(SignalingJson.buildPublishVideoConference(callId, conferenceId, newOffer.description, midLabelList.toArray(new MidLabel[0]), sdpType));
    }

}
