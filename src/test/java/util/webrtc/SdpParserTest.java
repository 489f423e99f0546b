/*
 * Checks that SdpParser splits an SDP into media sections at each m= line and splits each
 * attribute into name, value and parameters. It also checks that toString rebuilds the input
 * exactly, with CRLF line endings.
 */
package util.webrtc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SdpParserTest {

    @Test
    public void parsesSectionsAndRebuildsTheSdpWithCrlfLines() {
        String sdp = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\nb=AS:64\r\na=mid:0\r\na=rtpmap:111 opus/48000/2\r\na=sendrecv\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:1\r\n";

        SdpSessionDescription parsed = SdpParser.parse(sdp);

        assertEquals(2, parsed.getMediaSections().size());
        MediaDescription audio = parsed.getMediaSections().get(0);
        assertEquals("m=audio 9 UDP/TLS/RTP/SAVPF 111", audio.getType());
        // Index 1 is rtpmap because a=mid:0 is index 0; the c= and b= lines are not attributes.
        SdpAttribute rtpmap = audio.getAttributes().get(1);
        assertEquals("rtpmap", rtpmap.getName());
        // "a=rtpmap:111 opus/48000/2" splits at the colon and then at the first space: value
        // "111", parameters "opus/48000/2".
        assertEquals("111", rtpmap.getValue());
        assertEquals("opus/48000/2", rtpmap.getParameters());
        // An attribute without a colon has only a name.
        assertEquals("sendrecv", audio.getAttributes().get(2).getName());
        assertEquals(sdp, parsed.toString());

        // A data-channel-only SDP has no media section and is rebuilt unchanged.
        String data = "v=0\r\nm=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\na=mid:0\r\n";
        assertEquals(data, SimulcastGroupEditor.addSimulcastGroup(data));
    }
}
