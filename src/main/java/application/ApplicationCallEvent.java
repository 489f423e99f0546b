/*
 * Immutable carrier of an incoming application call's details: call id, caller identity and
 * display name, application id, the remote WebRTC session description and custom key-value data.
 * An application id equal to ApplicationProperties.WEBRTC_APPLICATION_ID marks a basic WebRTC
 * call.
 */
package application;

import java.util.Map;

import org.webrtc.SessionDescription;

public class ApplicationCallEvent {
    private final String callId;
    private final String from;
    private final String fromDisplayName;
    private final String applicationId;
    private final SessionDescription sessionDescription;
    /**
     * Stored as passed, not copied, so later changes to the caller's map show through
     * getCustomData.
     */
    private final Map<String, String> customData;

    public ApplicationCallEvent(String callId, String from, String fromDisplayName, String applicationId, SessionDescription sessionDescription, Map<String, String> customData) {
        this.callId = callId;
        this.from = from;
        this.fromDisplayName = fromDisplayName;
        this.applicationId = applicationId;
        this.sessionDescription = sessionDescription;
        this.customData = customData;
    }

    public String getCallId() {
        return callId;
    }

    public String getFrom() {
        return from;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Holds the remote SDP offer type and text as received with the call.
     */
    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }
}
