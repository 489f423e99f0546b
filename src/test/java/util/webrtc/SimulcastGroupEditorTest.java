/*
 * Checks that addSimulcastGroup adds simulcast layers to a video section that has one FID group
 * and its two SSRCs.
 */
package util.webrtc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimulcastGroupEditorTest {

    @Test
    public void addsTwoFidPairsAndASimGroupToTheVideoSection() {
        String sdp = "v=0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\n"
                + "a=ssrc-group:FID 1111 2222\r\na=ssrc:1111 cname:abc\r\na=ssrc:2222 cname:abc\r\n";

        String edited = SimulcastGroupEditor.addSimulcastGroup(sdp);

        // The SIM group is inserted before the original FID line and lists the original primary
        // 1111 plus new primaries 1 and 3. The new FID pairs 1/2 and 3/4 follow the original
        // lines, each copying the original cname.
        assertEquals("v=0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\n"
                + "a=ssrc-group:SIM 1111 1 3\r\n"
                + "a=ssrc-group:FID 1111 2222\r\na=ssrc:1111 cname:abc\r\na=ssrc:2222 cname:abc\r\n"
                + "a=ssrc-group:FID 1 2\r\na=ssrc:1 cname:abc\r\na=ssrc:2 cname:abc\r\n"
                + "a=ssrc-group:FID 3 4\r\na=ssrc:3 cname:abc\r\na=ssrc:4 cname:abc\r\n", edited);
    }
}
