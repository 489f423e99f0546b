/*
 * Holds the call id and correlation id, set once through the package-private constructor and
 * exposed only by getters.
 */
package com.brarotro.webrtc.sdk.impl.call;

public class CallIdentifier {
    private String callId;
    private String correlationId;

    CallIdentifier(String callId, String correlationId) {
        setCallId(callId);
        setCorrelationId(correlationId);
    }

    private void setCallId(String callId) {
        this.callId = callId;
    }

    private void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getCallId() {
        return callId;
    }

    public String getCorrelationId() {
        return correlationId;
    }
}
