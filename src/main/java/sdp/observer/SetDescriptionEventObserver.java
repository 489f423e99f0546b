/*
 * Reports the result of setting a description on the event bus. Success posts a
 * SetSessionDescriptionEvent carrying the description given at construction, and failure posts an
 * RTCErrorEvent with code 5991. Both set callbacks replace the inherited logging, while the create
 * callbacks keep it.
 */
package sdp.observer;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;

import events.SetSessionDescriptionEvent;
import org.greenrobot.eventbus.EventBus;

import org.webrtc.SessionDescription;

public class SetDescriptionEventObserver extends LoggingSdpObserver {

    private final EventBus eventBus;
    private final SessionDescription description;

    public SetDescriptionEventObserver(EventBus eventBus, SessionDescription description) {
        this.eventBus = eventBus;
        this.description = description;
    }

    @Override
    public void onSetFailure(String error) {
        RTCErrorEvent rtcErrorEvent = new RTCErrorEvent(new ErrorCode(5991, "EC_UNKNOWN_WEBRTC_ERROR", error));
        eventBus.post(rtcErrorEvent);
    }

    @Override
    public void onSetSuccess() {
        // The description comes from the constructor, not from WebRTC, so it must be the one
        // actually passed to the set call.
        SetSessionDescriptionEvent event = new SetSessionDescriptionEvent(description);
        eventBus.post(event);
    }
}
