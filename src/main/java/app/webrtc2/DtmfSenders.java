package app.webrtc2;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;

import java.util.List;

import org.webrtc.DtmfSender;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpSender;

public class DtmfSenders {

    /**
     * Retrieve the DTMF sender of the peer connection's audio sender.
     *
     * @param peerConnection Peer connection that holds the senders.
     * @return A DTMF sender that can insert DTMF tones.
     * @throws ActionFailedException If there is no connection or audio sender, or DTMF cannot be inserted
     */
    public static DtmfSender getDtmfSender(PeerConnection peerConnection) throws ActionFailedException {
        if(peerConnection == null) {
            throw new ActionFailedException(ErrorCode.MEDIA_ERROR);
        }

        List<RtpSender> senders = peerConnection.getSenders();

        RtpSender out = findAudioSender(senders);
        if(out == null) {
            throw new ActionFailedException(ErrorCode.MEDIA_ERROR);
        }

        DtmfSender dtmfSender = out.dtmf();
        if (dtmfSender == null || !dtmfSender.canInsertDtmf()) {
            throw new ActionFailedException(ErrorCode.SERVICE_UNAVAILABLE);
        }
        return dtmfSender;
    }

    /**
     * Same as {@link #getDtmfSender(PeerConnection)}, but reports a specific error code for each failure.
     */
    public static DtmfSender getDtmfSenderStrict(PeerConnection peerConnection) throws ActionFailedException {
        if(peerConnection == null) {
            throw new ActionFailedException(ErrorCode.NO_PEER_CONNECTION);
        }

        List<RtpSender> senders = peerConnection.getSenders();

        RtpSender out = findAudioSender(senders);
        if(out == null) {
            throw new ActionFailedException(ErrorCode.INVALID_DTMF_CONFIG_NO_AUDIO_TRACK);
        }

        DtmfSender dtmfSender = out.dtmf();
        if (dtmfSender == null || !dtmfSender.canInsertDtmf()) {
            throw new ActionFailedException(ErrorCode.DTMF_UNAVAILABLE);
        }
        return dtmfSender;
    }

    private static RtpSender findAudioSender(List<RtpSender> senders) {
        for (RtpSender sender : senders) {
            if (sender.track() != null) {
                MediaStreamTrack track = sender.track();
                if ("audio".equals(track.kind())) {
                    return sender;
                }
            }
        }
        return null;
    }

}
