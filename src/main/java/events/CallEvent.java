/*
 * Describes an incoming call: its two ids, the caller, the remote session description, whether
 * video is on, recording options and custom key-value data. Every value is fixed at construction
 * and returned unchanged.
 */
package events;

import caller.CallerInfo;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;

import java.util.Map;

import org.webrtc.SessionDescription;

public class CallEvent {
    private final String callId;
    private final String correlationId;
    private final CallerInfo caller;
    private final SessionDescription sessionDescription;
    /**
     * A primitive, so unlike the other fields it can never be null.
     */
    private final boolean video;
    private final RecordingOptions recordingOptions;
    /**
     * The getter returns this same map, so anyone who modifies it changes what every other reader
     * of this event sees.
     */
    private final Map<String, String> customData;

    public CallEvent(String callId, String correlationId, CallerInfo caller, SessionDescription sessionDescription, boolean video, RecordingOptions recordingOptions, Map<String, String> customData) {
        this.callId = callId;
        this.correlationId = correlationId;
        this.caller = caller;
        this.sessionDescription = sessionDescription;
        this.video = video;
        this.recordingOptions = recordingOptions;
        this.customData = customData;
    }

    public String getCallId() {
        return callId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public CallerInfo getCaller() {
        return caller;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }

    public boolean isVideo() {
        return video;
    }

    public RecordingOptions getRecordingOptions() {
        return recordingOptions;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }
}
