package util.webrtc;

import java.util.List;

/**
 * Holds the attribute list by reference, so edits made through getAttributes show up in toString.
 */
public class MediaDescription {
    private final String type;
    private final List<SdpAttribute> attributes;
    private final String mid;

    public MediaDescription(String type, String mid, List<SdpAttribute> attributes) {
        this.type = type;
        this.mid = mid;
        this.attributes = attributes;
    }

    public List<SdpAttribute> getAttributes() {
        return attributes;
    }

    public String getType() {
        return type;
    }

    /**
     * Lines are joined with CRLF and there is no trailing CRLF; SdpSessionDescription appends the
     * final one.
     */
    public String toString() {
        return String.format("%s%s%s%s%s", type, "\r\n", mid, "\r\n", ListUtils.join("\r\n", ListUtils.map(attributes, SdpAttribute::toString)));
    }
}
