/*
 * One log entry; the three-argument constructor stamps it with the current time in milliseconds.
 */
package logs;

import java.util.Map;

/**
 * One entry of the uploaded log batch, serialized by Gson.
 */
public class LogEvent {
    /**
     * With no getters, these fields reach the uploaded batch only through Gson reading them by
     * name, so renaming a field changes its key.
     */
    private final long timestamp;
    private final String type;
    private final String callId;
    private final Map<String, Object> data;

    public LogEvent(String type, String callId, Map<String, Object> data) {
        this(System.currentTimeMillis(), type, callId, data);
    }

    public LogEvent(long timestamp, String type, String callId, Map<String, Object> data) {
        this.timestamp = timestamp;
        this.type = type;
        this.callId = callId;
        this.data = data;
    }
}
