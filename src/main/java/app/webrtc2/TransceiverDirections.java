package app.webrtc2;

import org.webrtc.RtpTransceiver;

public class TransceiverDirections {

    /**
     * Adjusts a transceiver direction for hold: putting on hold stops sending, releasing the hold resumes it.
     *
     * @param transceiverDir current direction
     * @param onHold         whether the call is put on hold
     * @return the adjusted direction, or the given one if it needs no change
     */
    public static RtpTransceiver.RtpTransceiverDirection flipDirection(RtpTransceiver.RtpTransceiverDirection transceiverDir, boolean onHold) {
        if (onHold) {
            if (transceiverDir.equals(RtpTransceiver.RtpTransceiverDirection.SEND_RECV)) {
                return RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            } else if (transceiverDir.equals(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)) {
                return RtpTransceiver.RtpTransceiverDirection.INACTIVE;
            }
        } else {
            if (transceiverDir.equals(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY)) {
                return RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
            } else if (transceiverDir.equals(RtpTransceiver.RtpTransceiverDirection.INACTIVE)) {
                return RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
            }
        }
        return transceiverDir;
    }
}
