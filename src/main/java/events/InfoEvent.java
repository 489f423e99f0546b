/*
 * Carries one info message: a type string and an untyped contents map, both returned exactly as
 * given.
 */
package events;

import java.util.Map;

public class InfoEvent {
    private final String type;
    private final Map<String, Object> contents;

    public InfoEvent(String type, Map<String, Object> contents) {
        this.type = type;
        this.contents = contents;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getContents() {
        return contents;
    }
}
