/*
 * Pairs an SDP's session lines with its parsed media sections and writes them back as one
 * CRLF-separated text.
 */
package util.webrtc;

import java.util.List;

public class SdpSessionDescription {
    private final List<String> sessionLines;
    private final List<MediaDescription> mediaSections;

    public SdpSessionDescription(List<String> sessionLines, List<MediaDescription> mediaSections) {
        this.sessionLines = sessionLines;
        this.mediaSections = mediaSections;
    }

    public List<MediaDescription> getMediaSections() {
        return mediaSections;
    }

    public String toString() {
        // The separator before media is skipped when there are no sections; the trailing CRLF is
        // always added and closes the last section.
        return String.format("%s%s%s%s", ListUtils.join("\r\n", sessionLines), mediaSections.isEmpty() ? "" : "\r\n", ListUtils.join("\r\n", ListUtils.map(mediaSections, MediaDescription::toString)), "\r\n");
    }
}
