package org.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;

/** Offer/answer between two stand-in peer connections, made the way the SDK makes them. */
public class PeerConnectionTest {

    static class Peer implements PeerConnection.Observer {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch remoteAudio = new CountDownLatch(1);
        final List<IceCandidate> candidates = new CopyOnWriteArrayList<>();
        PeerConnection pc;
        Peer other;

        public void onIceCandidate(IceCandidate candidate) {
            candidates.add(candidate);
            other.pc.addIceCandidate(candidate);
        }

        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            if (state == PeerConnection.IceConnectionState.CONNECTED) connected.countDown();
        }

        public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
            if (receiver.track() instanceof AudioTrack && streams[0].audioTracks.contains(receiver.track())) {
                remoteAudio.countDown();
            }
        }

        public void onSignalingChange(PeerConnection.SignalingState state) {}
        public void onIceConnectionReceivingChange(boolean receiving) {}
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {}
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {}
        public void onAddStream(MediaStream stream) {}
        public void onRemoveStream(MediaStream stream) {}
        public void onDataChannel(DataChannel dataChannel) {}
        public void onRenegotiationNeeded() {}
    }

    static SdpObserver sdp(Consumer<SessionDescription> created, Runnable set) {
        return new SdpObserver() {
            public void onCreateSuccess(SessionDescription d) { created.accept(d); }
            public void onSetSuccess() { set.run(); }
            public void onCreateFailure(String error) { throw new AssertionError(error); }
            public void onSetFailure(String error) { throw new AssertionError(error); }
        };
    }

    @Test
    public void offerAnswerConnectsBothAndDeliversRemoteAudio() throws Exception {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(null)
                .setInjectableLogger((m, s, t) -> {}, Logging.Severity.LS_ERROR).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(null, true, true))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(null))
                .createPeerConnectionFactory();
        Peer caller = new Peer();
        Peer callee = new Peer();
        caller.other = callee;
        callee.other = caller;
        for (Peer peer : List.of(caller, callee)) {
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(List.of());
            config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            peer.pc = factory.createPeerConnection(config, peer);
            AudioTrack track = factory.createAudioTrack("101", factory.createAudioSource(new MediaConstraints()));
            peer.pc.addTrack(track, List.of("BRAROTRO"));
        }
        String[] offerText = new String[1];

        MediaConstraints none = new MediaConstraints();
        Consumer<SessionDescription> onAnswer = answer -> callee.pc.setLocalDescription(
                sdp(null, () -> caller.pc.setRemoteDescription(sdp(null, () -> {}), answer)), answer);
        Consumer<SessionDescription> onOffer = offer -> {
            offerText[0] = offer.description;
            caller.pc.setLocalDescription(sdp(null, () -> callee.pc.setRemoteDescription(
                    sdp(null, () -> callee.pc.createAnswer(sdp(onAnswer, null), none)), offer)), offer);
        };
        caller.pc.createOffer(sdp(onOffer, null), none);

        for (Peer peer : List.of(caller, callee)) {
            assertTrue(peer.connected.await(5, TimeUnit.SECONDS));
            assertTrue(peer.remoteAudio.await(5, TimeUnit.SECONDS));
            assertEquals(PeerConnection.IceConnectionState.CONNECTED, peer.pc.iceConnectionState());
            assertFalse(peer.candidates.isEmpty());
            assertFalse(peer.candidates.contains(null));
        }
        assertTrue(offerText[0].contains("m=audio 9 UDP/TLS/RTP/SAVPF 111 126\r\nc=IN IP4 0.0.0.0\r\n"));
        assertEquals(1, callee.pc.getTransceivers().size());
    }
}
