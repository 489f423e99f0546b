/*
 * Checks flipDirection on every direction, both ways. With true (hold), the receive side is
 * dropped; with false (resume), it is restored. The send side is kept as it is. A direction
 * already in the target state comes back unchanged, so SEND_ONLY stays SEND_ONLY on hold and
 * SEND_RECV stays SEND_RECV on resume.
 */
package app.webrtc2;

import static org.junit.Assert.assertEquals;
import static org.webrtc.RtpTransceiver.RtpTransceiverDirection.INACTIVE;
import static org.webrtc.RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
import static org.webrtc.RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
import static org.webrtc.RtpTransceiver.RtpTransceiverDirection.SEND_RECV;

import org.junit.Test;

public class TransceiverDirectionsTest {

    @Test
    public void holdDropsTheReceiveSide() {
        assertEquals(SEND_ONLY, TransceiverDirections.flipDirection(SEND_RECV, true));
        assertEquals(INACTIVE, TransceiverDirections.flipDirection(RECV_ONLY, true));
        assertEquals(SEND_ONLY, TransceiverDirections.flipDirection(SEND_ONLY, true));
        assertEquals(INACTIVE, TransceiverDirections.flipDirection(INACTIVE, true));
    }

    @Test
    public void resumeRestoresTheReceiveSide() {
        assertEquals(SEND_RECV, TransceiverDirections.flipDirection(SEND_ONLY, false));
        assertEquals(RECV_ONLY, TransceiverDirections.flipDirection(INACTIVE, false));
        assertEquals(SEND_RECV, TransceiverDirections.flipDirection(SEND_RECV, false));
        assertEquals(RECV_ONLY, TransceiverDirections.flipDirection(RECV_ONLY, false));
    }
}
