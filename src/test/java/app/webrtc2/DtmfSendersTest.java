/*
 * Checks the two DTMF sender lookups on real WebRTC peer connections. getDtmfSender and
 * getDtmfSenderStrict fail in the same three cases, but with different ErrorCodes: no connection,
 * no audio sender, and a far end whose offer lacks telephone-event. Both return the audio
 * RtpSender's DtmfSender once the far end offers that codec. Each test builds a connection from
 * the instance's factory, adds tracks, then applies a remote offer.
 */
package app.webrtc2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class DtmfSendersTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own factory.
     */
    private final PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();

    /**
     * Lets method references that throw the checked ActionFailedException be passed to
     * assertFails.
     */
    private interface Lookup {
        Object get(PeerConnection peerConnection) throws ActionFailedException;
    }

    private static void assertFails(ErrorCode expected, Lookup lookup, PeerConnection peerConnection) {
        try {
            lookup.get(peerConnection);
            // fail throws an AssertionError, which the catch below does not take, so a lookup that
            // returns normally fails the test.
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

    /** Applies a far-end audio offer with the given extra codec lines. */
    private static void remoteOffer(PeerConnection peerConnection, String codecLines) {
        // Payload 126 is listed on the m= line but only gets an rtpmap when codecLines adds one.
        // An empty string therefore leaves the far end without telephone-event.
        String sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111 126\r\n"
                + "c=IN IP4 0.0.0.0\r\na=mid:0\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n" + codecLines;
        // The observer is a proxy whose methods all return null, so the outcome of setting the
        // description is ignored.
        peerConnection.setRemoteDescription((SdpObserver) Proxy.newProxyInstance(SdpObserver.class.getClassLoader(),
                new Class<?>[]{SdpObserver.class}, (proxy, method, args) -> null), new SessionDescription(SessionDescription.Type.OFFER, sdp));
    }

    private RtpSender audioSender(PeerConnection peerConnection) {
        return peerConnection.addTrack(factory.createAudioTrack("101", factory.createAudioSource(new MediaConstraints())), List.of("BRAROTRO"));
    }

    @Test
    public void withoutTelephoneEventAtTheFarEndDtmfIsUnavailable() {
        PeerConnection peerConnection = connection();
        audioSender(peerConnection);
        remoteOffer(peerConnection, "");

        assertFails(ErrorCode.SERVICE_UNAVAILABLE, DtmfSenders::getDtmfSender, peerConnection);
        assertFails(ErrorCode.DTMF_UNAVAILABLE, DtmfSenders::getDtmfSenderStrict, peerConnection);
    }

    @Test
    public void theAudioSendersDtmfSenderIsReturned() throws ActionFailedException {
        PeerConnection peerConnection = connection();
        // A video sender is added first, so the lookup must find the audio sender rather than the
        // first sender.
        peerConnection.addTrack(factory.createVideoTrack("100", factory.createVideoSource(false)), List.of("BRAROTRO"));
        RtpSender audio = audioSender(peerConnection);
        remoteOffer(peerConnection, "a=rtpmap:126 telephone-event/8000\r\n");

        assertSame(audio.dtmf(), DtmfSenders.getDtmfSender(peerConnection));
        assertSame(audio.dtmf(), DtmfSenders.getDtmfSenderStrict(peerConnection));
    }
}
