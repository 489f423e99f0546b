/*
 * Splits SDP text on CRLF into the lines before the first audio or video media line and one
 * MediaDescription per media section, so callers can edit attributes and rebuild the text. parse
 * collects session lines, then passes a shared AtomicInteger index to parseMediaSections, which
 * consumes one section and calls itself for the next until the lines run out. Lines containing
 * "a=" become SdpAttribute objects through parseAttribute and splitAttribute.
 */
package util.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SdpParser {

    /**
     * Precondition: the counter points at a section start and at least one line follows it,
     * otherwise lines.get throws.
     */
    private static void parseMediaSections(AtomicInteger atomicCounter,
                                           List<String> lines,
                                           List<MediaDescription> result) {
        // The m= line is kept whole as the type, and the line after it is always taken as mid,
        // whatever it holds.
        String mediaType = lines.get(atomicCounter.get());
        atomicCounter.incrementAndGet();
        String mid = lines.get(atomicCounter.get());
        atomicCounter.incrementAndGet();
        List<SdpAttribute> mediaAttributes = new ArrayList<>();
        // Lines that contain no "a=", such as "c=" or "b=" lines, come before the attributes in an
        // SDP, so they are kept with the mid line and rebuilt in place.
        while (isNonMediaLine(atomicCounter.get(),
                              lines)) {
            SdpAttribute possibleAttribute = parseAttribute(lines.get(atomicCounter.get()));
            if (possibleAttribute != null) {
                mediaAttributes.add(possibleAttribute);
            } else {
                mid = String.format("%s%s%s", mid, "\r\n", lines.get(atomicCounter.get()));
            }
            atomicCounter.incrementAndGet();
        }
        MediaDescription mediaSection = new MediaDescription(mediaType, mid, mediaAttributes);
        result.add(mediaSection);
        // Each call handles one section and recurses for the next, so nesting depth equals the
        // number of media sections.
        if (atomicCounter.get() < lines.size()) {
            parseMediaSections(atomicCounter,
                               lines,
                               result);
        }
    }

    private static boolean isNonMediaLine(int presentLineIndex,
                                          List<String> lines) {
        // Matches "m=audio" or "m=video" anywhere in the line; other m= lines stay inside the
        // current section.
        return presentLineIndex < lines.size() &&
                !lines.get(presentLineIndex).contains("m=audio") &&
                !lines.get(presentLineIndex).contains("m=video");
    }

    public static SdpSessionDescription parse(String sdp) {
        // split drops trailing empty strings, so a final CRLF in the input leaves no empty last
        // line; SdpSessionDescription.toString adds it back.
        List<String> lines = Arrays.asList(sdp.split("\r\n"));
        List<String> sessionLines = new ArrayList<>();
        AtomicInteger atomicCounter = new AtomicInteger(0);
        while (isNonMediaLine(atomicCounter.get(),
                              lines)) {
            sessionLines.add(lines.get(atomicCounter.get()));
            atomicCounter.incrementAndGet();
        }
        List<MediaDescription> mediaSections = new ArrayList<>();
        // An SDP with no audio or video line has no media section.
        if (atomicCounter.get() < lines.size()) {
            parseMediaSections(atomicCounter,
                               lines,
                               mediaSections);
        }
        return new SdpSessionDescription(sessionLines,
                                         mediaSections);
    }

    private static SdpAttribute parseAttribute(String line) {
        // Any line containing "a=" anywhere counts as an attribute, and the text after its first
        // '=' is parsed.
        if (!line.contains("a=")) {
            return null;
        } else {
            int equalSignIndex = line.indexOf("=");
            if (equalSignIndex == -1) {
                return null;
            } else {
                int attributeBeginningIndex = equalSignIndex + 1;
                String attribute = line.substring(attributeBeginningIndex);
                return splitAttribute(attribute);
            }
        }
    }

    private static SdpAttribute splitAttribute(String attribute) {
        // Splits at the first ':' into name and rest, then the rest at the first space into value
        // and parameters: "rtpmap:111 opus/48000/2" gives rtpmap, 111, "opus/48000/2"; "rtcp-mux"
        // gives a name only.
        int valueSeparatorIndex = attribute.indexOf(":");
        if (valueSeparatorIndex == -1) {
            return new SdpAttribute(attribute);
        } else {
            String attributeName = attribute.substring(0,
                                                       valueSeparatorIndex);
            int valueBeginningIndex = valueSeparatorIndex + 1;
            String valueAndParameters = attribute.substring(valueBeginningIndex);
            int parametersSeparatorIndex = valueAndParameters.indexOf(" ");
            if (parametersSeparatorIndex == -1) {
                return new SdpAttribute(attributeName,
                                        valueAndParameters);
            } else {
                String attributeValue = valueAndParameters.substring(0,
                                                                     parametersSeparatorIndex);
                int parametersBeginningIndex = parametersSeparatorIndex + 1;
                String attributeParameters = valueAndParameters.substring(parametersBeginningIndex);
                return new SdpAttribute(attributeName,
                                        attributeValue,
                                        attributeParameters);
            }
        }
    }
}
