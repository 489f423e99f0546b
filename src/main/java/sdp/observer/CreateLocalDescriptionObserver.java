/*
 * Runs the first step of a two-step chain: a created SDP is applied as the local description of
 * the held peer connection. A SetDescriptionEventObserver then reports that outcome on the event
 * bus. A create failure posts an RTCErrorEvent instead, and the set callbacks keep the inherited
 * logging.
 */
package sdp.observer;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;

import org.greenrobot.eventbus.EventBus;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class CreateLocalDescriptionObserver extends LoggingSdpObserver {

    private final EventBus eventBus;
    private final PeerConnection peerConnection;

    public CreateLocalDescriptionObserver(EventBus eventBus, PeerConnection peerConnection) {
        this.eventBus = eventBus;
        this.peerConnection = peerConnection;
    }

    /**
     * This override does not call super, so the failure is posted but not logged.
     */
    @Override
    public void onCreateFailure(String error) {
        // Code 5991 and its name match the set-failure path in SetDescriptionEventObserver, so
        // subscribers get one code for both stages.
        RTCErrorEvent rtcErrorEvent = new RTCErrorEvent(new ErrorCode(5991,"EC_UNKNOWN_WEBRTC_ERROR",error));
        eventBus.post(rtcErrorEvent);
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        SetDescriptionEventObserver setDescriptionObserver =
                new SetDescriptionEventObserver(eventBus, sessionDescription);
        peerConnection.setLocalDescription(setDescriptionObserver, sessionDescription);
    }
}
