package app.webrtc2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;

public class DtmfSendersTest {

    private final PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();

    private interface Lookup {
        Object get(PeerConnection peerConnection) throws ActionFailedException;
    }

    private static void assertFails(ErrorCode expected, Lookup lookup, PeerConnection peerConnection) {
        try {
            lookup.get(peerConnection);
            fail("expected " + expected.getName());
        } catch (ActionFailedException e) {
            assertSame(expected, e.getErrorCode());
        }
    }

    private PeerConnection connection() {
        return factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), null);
    }

    @Test
    public void missingConnectionOrAudioSenderIsReported() {
        PeerConnection videoOnly = connection();
        videoOnly.addTrack(factory.createVideoTrack("100", factory.createVideoSource(false)), List.of("BRAROTRO"));

        assertFails(ErrorCode.MEDIA_ERROR, DtmfSenders::getDtmfSender, null);
        assertFails(ErrorCode.MEDIA_ERROR, DtmfSenders::getDtmfSender, videoOnly);
        assertFails(ErrorCode.NO_PEER_CONNECTION, DtmfSenders::getDtmfSenderStrict, null);
        assertFails(ErrorCode.INVALID_DTMF_CONFIG_NO_AUDIO_TRACK, DtmfSenders::getDtmfSenderStrict, videoOnly);
    }

    @Test
    public void theAudioSendersDtmfSenderIsReturned() throws ActionFailedException {
        PeerConnection peerConnection = connection();
        peerConnection.addTrack(factory.createVideoTrack("100", factory.createVideoSource(false)), List.of("BRAROTRO"));
        RtpSender audio = peerConnection.addTrack(
                factory.createAudioTrack("101", factory.createAudioSource(new MediaConstraints())), List.of("BRAROTRO"));

        assertSame(audio.dtmf(), DtmfSenders.getDtmfSender(peerConnection));
        assertSame(audio.dtmf(), DtmfSenders.getDtmfSenderStrict(peerConnection));
    }
}
