// Stand-in for Google's native WebRTC engine (org.webrtc, libjingle_peerconnection): a plain-Java replacement
// that moves no media; it keeps state and derives its results from the calls it gets.
package org.webrtc;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A unified-plan peer connection. Descriptions hold one m= section per transceiver (CRLF lines, the c= line
 * right after each m= line, a stable a=mid, a=msid and a=ssrc lines for what is sent, an a=ssrc-group:FID for sent
 * video); an answer mirrors the sections of the remote offer. A remote offer takes over unassociated addTrack
 * transceivers of the same kind or creates receive-only ones. When a negotiation completes, each transceiver that
 * starts receiving gets onAddTrack and onTrack; after the first one, ICE gathers one host candidate per section,
 * reports gathering COMPLETE (no null candidate) and goes CHECKING, then CONNECTED. All callbacks run on
 * PeerConnectionFactory's signaling thread; after dispose() no observer or SDP callback is delivered.
 */
public class PeerConnection {

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    /**
     * The engine's enum also has HAVE_LOCAL_PRANSWER and HAVE_REMOTE_PRANSWER, so provisional
     * answers have no state in this stub.
     */
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum SdpSemantics { UNIFIED_PLAN }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.urls = List.of(uri);
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    /** The simulated link: round trip, jitter, capacity; media rates: audio packets/s, video frames/s. */
    private static final double ROUND_TRIP_SECONDS = 0.02;
    private static final double JITTER_SECONDS = 0.005;
    private static final double LINK_BITS_PER_SECOND = 2_000_000.0;
    private static final int AUDIO_PACKETS_PER_SECOND = 50;
    private static final int VIDEO_FRAMES_PER_SECOND = 30;

    private static final AtomicInteger CONNECTION_IDS = new AtomicInteger();
    private static final AtomicLong SSRCS = new AtomicLong(100000);
    private static final AtomicInteger TRACK_IDS = new AtomicInteger();

    private final int id = CONNECTION_IDS.incrementAndGet();
    private final long sessionId = System.currentTimeMillis() * 1000 + id;
    private final String iceUfrag;
    private final String icePwd;
    private final String fingerprint;
    private final Observer observer;
    /** In creation order (getTransceivers) and in m-line order (those in a description). */
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final List<RtpTransceiver> mLines = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new HashMap<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private int nextMid;
    private int sdpVersion;
    private boolean iceStarted;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile long connectedAtMillis;
    private volatile boolean closed;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
        // The ICE credentials and the fingerprint are hashed from the session id and connection
        // number, so they can be reproduced; the engine makes random credentials and fingerprints
        // a real DTLS certificate.
        byte[] secret = sha256(sessionId + "/" + id);
        this.iceUfrag = hex(secret, 0, 4);
        this.icePwd = hex(secret, 4, 16);
        StringBuilder fp = new StringBuilder();
        for (byte b : sha256(icePwd)) {
            fp.append(fp.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        this.fingerprint = fp.toString();
    }

    // ---- tracks and transceivers ----

    public RtpSender addTrack(MediaStreamTrack track) {
        return addTrack(track, List.of());
    }

    /** Takes over a same-kind transceiver whose sender has no track, else adds a SEND_RECV one. */
    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        MediaStreamTrack.MediaType type = mediaType(track.kind());
        for (RtpTransceiver t : transceivers) {
            if (t.getMediaType() == type && !t.isStopped() && t.getSender().track() == null) {
                t.getSender().setTrack(track, false);
                t.getSender().setStreams(streamIds);
                t.setDirection(t.getDirection().receives() ? RtpTransceiver.RtpTransceiverDirection.SEND_RECV
                        : RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
                return t.getSender();
            }
        }
        return newTransceiver(type, RtpTransceiver.RtpTransceiverDirection.SEND_RECV, track, streamIds, true).getSender();
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack track) {
        return addTransceiver(track, new RtpTransceiver.RtpTransceiverInit());
    }

    public synchronized RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
        return newTransceiver(mediaType(track.kind()), init.direction, track, init.streamIds, false);
    }

    /** Detaches the sender's track and stops sending on its transceiver. */
    public synchronized boolean removeTrack(RtpSender sender) {
        for (RtpTransceiver t : transceivers) {
            if (t.getSender() == sender) {
                sender.setTrack(null, false);
                t.setDirection(t.getDirection().receives() ? RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
                        : RtpTransceiver.RtpTransceiverDirection.INACTIVE);
                return true;
            }
        }
        return false;
    }

    public synchronized List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (RtpTransceiver t : transceivers) {
            senders.add(t.getSender());
        }
        return senders;
    }

    public synchronized List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    private RtpTransceiver newTransceiver(MediaStreamTrack.MediaType type, RtpTransceiver.RtpTransceiverDirection direction,
                                          MediaStreamTrack track, List<String> streamIds, boolean fromAddTrack) {
        boolean audio = type == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        String receiverTrackId = "receiver" + TRACK_IDS.incrementAndGet();
        RtpTransceiver transceiver = new RtpTransceiver(type, direction, track, streamIds, fromAddTrack,
                SSRCS.addAndGet(2), audio ? new AudioTrack(receiverTrackId) : new VideoTrack(receiverTrackId));
        transceivers.add(transceiver);
        return transceiver;
    }

    // ---- offer / answer ----

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // The constraints are ignored here, while the engine reads offer options such as an ICE
        // restart from them.
        SessionDescription offer;
        synchronized (this) {
            for (RtpTransceiver t : transceivers) {
                if (!mLines.contains(t) && !t.isStopped()) {
                    String mid;
                    do {
                        mid = String.valueOf(nextMid++);
                    } while (byMid(mid) != null);
                    t.mid = mid;
                    mLines.add(t);
                }
            }
            List<String> mids = new ArrayList<>();
            StringBuilder sections = new StringBuilder();
            for (RtpTransceiver t : mLines) {
                mids.add(t.mid);
                appendSection(sections, t, null);
            }
            offer = new SessionDescription(SessionDescription.Type.OFFER, header(mids) + sections);
        }
        post(() -> sdpObserver.onCreateSuccess(offer));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SessionDescription answer = null;
        synchronized (this) {
            if (signalingState == SignalingState.HAVE_REMOTE_OFFER) {
                List<String> mids = new ArrayList<>();
                StringBuilder sections = new StringBuilder();
                for (Section offered : parse(remoteDescription.description)) {
                    mids.add(offered.mid);
                    appendSection(sections, byMid(offered.mid), offered);
                }
                answer = new SessionDescription(SessionDescription.Type.ANSWER, header(mids) + sections);
            }
        }
        if (answer == null) {
            fail(sdpObserver, true, "createAnswer needs a remote offer, signaling state is " + signalingState);
        } else {
            SessionDescription created = answer;
            post(() -> sdpObserver.onCreateSuccess(created));
        }
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        applyDescription(sdpObserver, description, true);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        applyDescription(sdpObserver, description, false);
    }

    private void applyDescription(SdpObserver sdpObserver, SessionDescription description, boolean local) {
        boolean offer = description.type == SessionDescription.Type.OFFER;
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            SignalingState ownOffer = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
            SignalingState otherOffer = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
            boolean allowed = offer ? signalingState == SignalingState.STABLE || signalingState == ownOffer
                                    : signalingState == otherOffer;
            if (!allowed) {
                fail(sdpObserver, false, "Cannot set " + (local ? "local " : "remote ") + description.type.canonicalForm()
                        + " in state " + signalingState);
                return;
            }
            // Text that is not SDP parses to no sections and is still accepted here; the engine
            // rejects a malformed description through onSetFailure.
            List<Section> sections = parse(description.description);
            if (offer && !local) {
                associateRemoteOffer(sections);
            } else if (offer) {
                for (int i = 0; i < sections.size() && i < mLines.size(); i++) {
                    mLines.get(i).mid = sections.get(i).mid;
                }
            }
            if (local) {
                localDescription = description;
            } else {
                remoteDescription = description;
                // As in the engine, DTMF can be sent only when the far end takes telephone-event.
                for (Section section : sections) {
                    RtpTransceiver t = byMid(section.mid);
                    if (t != null) {
                        t.getSender().telephoneEvent = section.codecLines.stream().anyMatch(l -> l.contains("telephone-event/"));
                    }
                }
            }
            signalingState = offer ? ownOffer : SignalingState.STABLE;
            SignalingState state = signalingState;
            events.add(() -> observer.onSignalingChange(state));
            if (!offer) {
                completeNegotiation(events);
            }
        }
        for (Runnable event : events) {
            post(event);
        }
        post(sdpObserver::onSetSuccess);
        // Gathering starts here only once an answer is applied, local or remote; the engine starts
        // gathering as soon as a local description is set, an offer included.
        if (!offer) {
            startIce();
        }
    }

    /** Each remote section goes to the transceiver with its mid, or an unassociated addTrack one, or a new one. */
    private void associateRemoteOffer(List<Section> sections) {
        for (Section section : sections) {
            if (byMid(section.mid) != null) {
                continue;
            }
            MediaStreamTrack.MediaType type = mediaType(section.kind);
            RtpTransceiver match = null;
            for (RtpTransceiver t : transceivers) {
                if (match == null && t.fromAddTrack && t.mid == null && !t.isStopped() && t.getMediaType() == type) {
                    match = t;
                }
            }
            if (match == null) {
                match = newTransceiver(type, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY, null, List.of(), false);
            }
            match.mid = section.mid;
            mLines.add(match);
        }
    }

    /** Both descriptions are set: work out what each section sends and receives; announce new receivers. */
    private void completeNegotiation(List<Runnable> events) {
        Map<String, Section> local = new HashMap<>();
        for (Section section : parse(localDescription.description)) {
            local.put(section.mid, section);
        }
        for (Section remote : parse(remoteDescription.description)) {
            RtpTransceiver t = byMid(remote.mid);
            Section own = local.get(remote.mid);
            if (t == null || own == null) {
                continue;
            }
            boolean open = !remote.rejected && !own.rejected;
            t.sending = open && own.sends() && remote.receives();
            boolean receiving = open && own.receives() && remote.sends();
            if (receiving && !t.receiving) {
                List<String> streamIds = remote.streamIds.isEmpty() ? List.of("default") : remote.streamIds;
                MediaStream[] streams = new MediaStream[streamIds.size()];
                for (int i = 0; i < streams.length; i++) {
                    streams[i] = remoteStreams.computeIfAbsent(streamIds.get(i), MediaStream::new);
                    MediaStreamTrack track = t.getReceiver().track();
                    if (track instanceof AudioTrack) {
                        streams[i].addTrack((AudioTrack) track);
                    } else {
                        streams[i].addTrack((VideoTrack) track);
                    }
                }
                events.add(() -> observer.onAddTrack(t.getReceiver(), streams));
                events.add(() -> observer.onTrack(t));
            }
            t.receiving = receiving;
        }
    }

    /** First completed negotiation: one host candidate per section, gathering COMPLETE, then CONNECTED. */
    private void startIce() {
        // No network is probed: the candidates are fixed loopback host lines, and CHECKING and
        // CONNECTED are posted at once, without connectivity checks and without
        // onIceConnectionReceivingChange.
        List<IceCandidate> candidates = new ArrayList<>();
        synchronized (this) {
            if (iceStarted || closed) {
                return;
            }
            iceStarted = true;
            for (int i = 0; i < mLines.size(); i++) {
                candidates.add(new IceCandidate(mLines.get(i).mid, i, "candidate:" + (id * 31 + i) + " 1 udp 2122260223 127.0.0.1 "
                        + (50000 + (id * 16 + i) % 15000) + " typ host generation 0 ufrag " + iceUfrag + " network-id 1"));
            }
        }
        post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
        for (IceCandidate candidate : candidates) {
            post(() -> observer.onIceCandidate(candidate));
        }
        post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
        post(() -> {
            iceConnectionState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
        });
        post(() -> {
            connectedAtMillis = System.currentTimeMillis();
            iceConnectionState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        });
    }

    /** Takes the remote candidate; false for null or before a remote description. */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        // The candidate is neither stored nor matched to a section, so the result depends only on
        // the connection's state.
        return candidate != null && remoteDescription != null && !closed;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public synchronized void dispose() {
        closed = true;
        signalingState = SignalingState.CLOSED;
        iceConnectionState = IceConnectionState.CLOSED;
    }

    // ---- stats ----

    /** Delivers (also after dispose) a report whose counters grow with the time since ICE connected. */
    public void getStats(RTCStatsCollectorCallback callback) {
        RTCStatsReport report = statsReport();
        PeerConnectionFactory.SIGNALING_THREAD.execute(() -> callback.onStatsDelivered(report));
    }

    /**
     * The report is made up, not measured: counters come from the time since CONNECTED at fixed
     * rates. For example, after 2000 ms a video section counts 60 frames, 180 packets and 180000
     * bytes, and an audio section counts 100 packets and 10000 bytes.
     */
    private synchronized RTCStatsReport statsReport() {
        long now = System.currentTimeMillis();
        long timestampUs = now * 1000;
        long elapsedMs = connectedAtMillis == 0 ? 0 : now - connectedAtMillis;
        Map<String, Section> local = new HashMap<>();
        if (localDescription != null) {
            for (Section section : parse(localDescription.description)) {
                local.put(section.mid, section);
            }
        }
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        long bytesSent = 0;
        long bytesReceived = 0;
        for (RtpTransceiver t : mLines) {
            boolean audio = t.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
            String kind = audio ? MediaStreamTrack.AUDIO_TRACK_KIND : MediaStreamTrack.VIDEO_TRACK_KIND;
            long frames = elapsedMs * VIDEO_FRAMES_PER_SECOND / 1000;
            long packets = audio ? elapsedMs * AUDIO_PACKETS_PER_SECOND / 1000 : frames * 3;
            long bytes = packets * (audio ? 100 : 1000);
            String codecId = "codec-" + t.mid;
            String codec = local.containsKey(t.mid) ? local.get(t.mid).codecName() : null;
            if (codec != null) {
                put(stats, timestampUs, "codec", codecId, "mimeType", kind + "/" + codec);
            }
            if (t.sending && t.getSender().track() != null) {
                bytesSent += bytes;
                Map<String, Object> out = put(stats, timestampUs, "outbound-rtp", "outbound-" + t.mid, "kind", kind,
                        "ssrc", t.ssrc, "codecId", codecId, "packetsSent", packets, "bytesSent", big(bytes),
                        "retransmittedPacketsSent", big(0), "retransmittedBytesSent", big(0));
                if (!audio) {
                    out.putAll(members("framesEncoded", frames, "nackCount", 0L, "firCount", 0L, "pliCount", 0L,
                            "qpSum", big(frames * 25), "qualityLimitationReason", "none"));
                    put(stats, timestampUs, "track", "track-local-" + t.mid, "kind", kind, "remoteSource", false,
                            "framesSent", frames);
                }
            }
            if (t.receiving) {
                bytesReceived += bytes;
                long emitted = audio ? packets * 960 : frames;
                Map<String, Object> in = put(stats, timestampUs, "inbound-rtp", "inbound-" + t.mid, "kind", kind,
                        "codecId", codecId, "packetsReceived", packets, "packetsLost", 0, "bytesReceived", big(bytes),
                        "jitter", JITTER_SECONDS);
                Map<String, Object> track = put(stats, timestampUs, "track", "track-remote-" + t.mid, "kind", kind,
                        "remoteSource", true, "jitterBufferDelay", emitted * 2 * JITTER_SECONDS,
                        "jitterBufferEmittedCount", big(emitted));
                if (audio) {
                    in.putAll(members("concealedSamples", big(0), "concealmentEvents", big(0)));
                } else {
                    in.putAll(members("framesDecoded", frames, "nackCount", 0L, "firCount", 0L, "pliCount", 0L,
                            "qpSum", big(frames * 25)));
                    track.putAll(members("framesReceived", frames, "framesDropped", 0L, "freezeCount", 0L,
                            "totalFreezesDuration", 0.0));
                }
            }
        }
        if (connectedAtMillis != 0) {
            put(stats, timestampUs, "transport", "transport-" + id, "selectedCandidatePairId", "pair-" + id,
                    "bytesSent", big(bytesSent), "bytesReceived", big(bytesReceived));
            put(stats, timestampUs, "candidate-pair", "pair-" + id, "currentRoundTripTime", ROUND_TRIP_SECONDS,
                    "availableOutgoingBitrate", LINK_BITS_PER_SECOND, "bytesSent", big(bytesSent),
                    "bytesReceived", big(bytesReceived));
        }
        return new RTCStatsReport(timestampUs, stats);
    }

    private static Map<String, Object> put(Map<String, RTCStats> stats, long timestampUs, String type, String id,
                                           Object... keyValues) {
        Map<String, Object> members = members(keyValues);
        stats.put(id, new RTCStats(timestampUs, type, id, members));
        return members;
    }

    private static Map<String, Object> members(Object... keyValues) {
        Map<String, Object> members = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            members.put((String) keyValues[i], keyValues[i + 1]);
        }
        return members;
    }

    private static BigInteger big(long value) {
        return BigInteger.valueOf(value);
    }

    // ---- SDP text ----

    private String header(List<String> mids) {
        return "v=0\r\n"
                + "o=- " + sessionId + " " + (++sdpVersion) + " IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE " + String.join(" ", mids) + "\r\n"
                + "a=msid-semantic: WMS\r\n";
    }

    /** One m= section for t: an offer section when offered is null, else the answer to the offered section. */
    private void appendSection(StringBuilder sdp, RtpTransceiver t, Section offered) {
        // Sections are reduced to fixed codecs (Opus with telephone-event, VP8 with RTX) and carry
        // none of the rtcp-fb or extmap lines that the engine writes.
        boolean audio = t.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        RtpTransceiver.RtpTransceiverDirection own = t.getDirection();
        boolean rejected = t.isStopped() || (offered != null && offered.rejected);
        boolean send = !rejected && own.sends() && (offered == null || offered.receives());
        boolean receive = !rejected && own.receives() && (offered == null || offered.sends());
        String formats = offered != null ? offered.formats : audio ? "111 126" : "96 97";
        line(sdp, "m=" + (audio ? "audio" : "video") + " " + (rejected ? 0 : 9) + " UDP/TLS/RTP/SAVPF " + formats);
        line(sdp, "c=IN IP4 0.0.0.0");
        line(sdp, "a=ice-ufrag:" + iceUfrag);
        line(sdp, "a=ice-pwd:" + icePwd);
        line(sdp, "a=fingerprint:sha-256 " + fingerprint);
        line(sdp, "a=setup:" + (offered == null ? "actpass" : "active"));
        line(sdp, "a=mid:" + t.mid);
        line(sdp, "a=" + (send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive")));
        line(sdp, "a=rtcp-mux");
        if (offered != null) {
            offered.codecLines.forEach(codecLine -> line(sdp, codecLine));
        } else if (audio) {
            line(sdp, "a=rtpmap:111 opus/48000/2");
            line(sdp, "a=rtpmap:126 telephone-event/8000");
        } else {
            line(sdp, "a=rtpmap:96 VP8/90000");
            line(sdp, "a=rtpmap:97 rtx/90000");
            line(sdp, "a=fmtp:97 apt=96");
        }
        MediaStreamTrack track = t.getSender().track();
        if (send && track != null) {
            List<String> streamIds = t.getSender().streamIds().isEmpty() ? List.of("-") : t.getSender().streamIds();
            for (String streamId : streamIds) {
                line(sdp, "a=msid:" + streamId + " " + track.id());
            }
            long[] ssrcs = audio ? new long[]{t.ssrc} : new long[]{t.ssrc, t.ssrc + 1};
            if (!audio) {
                line(sdp, "a=ssrc-group:FID " + ssrcs[0] + " " + ssrcs[1]);
            }
            for (long ssrc : ssrcs) {
                line(sdp, "a=ssrc:" + ssrc + " cname:" + iceUfrag + id);
                for (String streamId : streamIds) {
                    line(sdp, "a=ssrc:" + ssrc + " msid:" + streamId + " " + track.id());
                }
            }
        }
    }

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }

    /** What the engine reads back from an audio/video m= section of a description. */
    private static final class Section {
        String kind;
        String formats = "";
        String mid;
        String direction = "sendrecv";
        boolean rejected;
        final List<String> streamIds = new ArrayList<>();
        final List<String> codecLines = new ArrayList<>();

        boolean sends() {
            return direction.equals("sendrecv") || direction.equals("sendonly");
        }

        boolean receives() {
            return direction.equals("sendrecv") || direction.equals("recvonly");
        }

        String codecName() {
            for (String codecLine : codecLines) {
                if (codecLine.startsWith("a=rtpmap:")) {
                    return codecLine.split(" ")[1].split("/")[0];
                }
            }
            return null;
        }
    }

    private static List<Section> parse(String sdp) {
        List<Section> sections = new ArrayList<>();
        Section section = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] parts = line.substring(2).split(" ", 4);
                section = null;
                if (parts[0].equals("audio") || parts[0].equals("video")) {
                    section = new Section();
                    section.kind = parts[0];
                    section.rejected = parts.length > 1 && parts[1].equals("0");
                    section.formats = parts.length > 3 ? parts[3] : "";
                    section.mid = String.valueOf(sections.size());
                    sections.add(section);
                }
            } else if (section != null && line.startsWith("a=")) {
                String attribute = line.substring(2);
                if (attribute.startsWith("mid:")) {
                    section.mid = attribute.substring(4);
                } else if (List.of("sendrecv", "sendonly", "recvonly", "inactive").contains(attribute)) {
                    section.direction = attribute;
                } else if (attribute.startsWith("msid:")) {
                    addStreamId(section, attribute.substring(5));
                } else if (attribute.startsWith("ssrc:") && attribute.contains(" msid:")) {
                    addStreamId(section, attribute.substring(attribute.indexOf(" msid:") + 6));
                } else if (attribute.startsWith("rtpmap:") || attribute.startsWith("fmtp:")) {
                    section.codecLines.add(line);
                }
            }
        }
        return sections;
    }

    private static void addStreamId(Section section, String msid) {
        String streamId = msid.split(" ")[0];
        if (!streamId.equals("-") && !section.streamIds.contains(streamId)) {
            section.streamIds.add(streamId);
        }
    }

    // ---- helpers ----

    private RtpTransceiver byMid(String mid) {
        for (RtpTransceiver t : transceivers) {
            if (mid != null && mid.equals(t.mid)) {
                return t;
            }
        }
        return null;
    }

    private static MediaStreamTrack.MediaType mediaType(String kind) {
        return MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind) ? MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO
                : MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
    }

    private void fail(SdpObserver sdpObserver, boolean create, String error) {
        PeerConnectionFactory.logError(error);
        post(() -> {
            if (create) {
                sdpObserver.onCreateFailure(error);
            } else {
                sdpObserver.onSetFailure(error);
            }
        });
    }

    /** Queues a callback on the signaling thread; it is dropped if the connection is disposed by then. */
    private void post(Runnable callback) {
        PeerConnectionFactory.SIGNALING_THREAD.execute(() -> {
            if (!closed) {
                callback.run();
            }
        });
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes, int from, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            text.append(String.format("%02x", bytes[i]));
        }
        return text.toString();
    }
}
