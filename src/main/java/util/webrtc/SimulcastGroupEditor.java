/*
 * Rewrites an SDP for simulcast by parsing it, editing the attribute list of its first video
 * section in place and printing it back. addSimulcastGroup finds the first FID ssrc-group, copies
 * the parameters of the ssrc lines for that group's first SSRC onto new SSRC ids 1 to 4 through
 * addFidGroup, and inserts a SIM group ahead of the FID line. When no video section or FID group
 * with parameters exists, the SDP is only parsed and rebuilt.
 */
package util.webrtc;

import java.util.Arrays;
import java.util.List;

public class SimulcastGroupEditor {
    private static void addFidGroup(MediaDescription videoSection,
                                    List<SdpAttribute> ssrcAttributes,
                                    String firstSsrcId,
                                    String secondSsrcId) {
        // Appends at the section end one "ssrc-group:FID first second" line, then for each id one
        // copy of every collected ssrc line's parameters, such as "a=ssrc:1 cname:x"; this mutates
        // the list getAttributes returns.
        videoSection.getAttributes()
                    .add(new SdpAttribute("ssrc-group",
                                          "FID",
                                          String.format("%s %s",
                                                        firstSsrcId,
                                                        secondSsrcId)));
        for (String ssrcId : Arrays.asList(firstSsrcId,
                                           secondSsrcId)) {
            for (SdpAttribute attribute : ssrcAttributes) {
                videoSection.getAttributes()
                            .add(new SdpAttribute("ssrc",
                                                  ssrcId,
                                                  attribute.getParameters()));
            }
        }
    }

    private static boolean isVideoSection(MediaDescription section) {
        return section.getType()
                      .contains("m=video");
    }

    private static boolean isFidGroup(SdpAttribute sdpAttribute) {
        return "FID".equals(sdpAttribute.getValue());
    }

    private static boolean isSsrcOf(String[] mediaPartitions,
                                    SdpAttribute attribute) {
        String ssrcId = attribute.getValue() == null ? "-1" : attribute.getValue();
        return "ssrc".equals(attribute.getName()) && mediaPartitions[0].equals(ssrcId);
    }

    private static boolean isFidLine(SdpAttribute attribute) {
        return "FID".equals(attribute.getValue());
    }

    // Adds FID groups for extra SSRCs and a SIM group to the first video section.
    public static String addSimulcastGroup(String sdp) {
        SdpSessionDescription sessionDescription = SdpParser.parse(sdp);
        MediaDescription videoSection = ListUtils.findFirst(sessionDescription.getMediaSections(),
                                                            section -> isVideoSection(section));
        if (videoSection != null) {
            List<SdpAttribute> videoAttributes = videoSection.getAttributes();
            SdpAttribute fidAttribute = ListUtils.findFirst(videoAttributes,
                                                            sdpAttribute -> isFidGroup(sdpAttribute));
            if (fidAttribute != null && fidAttribute.getParameters() != null) {
                // For "a=ssrc-group:FID 111 222" the partitions are ["111", "222"]; only ssrc
                // lines for 111 are copied, so the lines for 222 are not carried over.
                String[] mediaPartitions = fidAttribute.getParameters()
                                                       .split(" ");
                // filter returns a new list, so addFidGroup can loop over it while appending to
                // videoAttributes without a concurrent modification error.
                List<SdpAttribute> ssrcAttributes = ListUtils.filter(videoAttributes,
                                                                     attribute -> isSsrcOf(mediaPartitions,
                                                                                           attribute));
                addFidGroup(videoSection,
                            ssrcAttributes,
                            "1",
                            "2");
                addFidGroup(videoSection,
                            ssrcAttributes,
                            "3",
                            "4");
                // Finds the original FID line, which comes before the FID groups just added
                // because those were appended at the end.
                int fidLineIndex = ListUtils.findIndex(videoAttributes,
                                                       attribute -> isFidLine(attribute));
                int previousToFidLineIndex = fidLineIndex == -1 ? videoAttributes.size() : fidLineIndex;
                // With primary SSRC 111 the inserted line reads "a=ssrc-group:SIM 111 1 3", placed
                // directly before the original FID line.
                String ssrcGroupParameters = String.format("%s 1 3",
                                                           mediaPartitions[0]);
                videoAttributes.add(previousToFidLineIndex,
                                    new SdpAttribute("ssrc-group",
                                                     "SIM",
                                                     ssrcGroupParameters));
            }
        }
        return sessionDescription.toString();
    }
}
