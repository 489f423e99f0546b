/*
 * Builds and manages one local audio track for a WebRTC peer connection, and handles muting and
 * speakerphone routing. start creates a LocalMedia holding the active flag, then builds the audio
 * source, track and stream. The track then reaches the connection in one of three ways:
 * attachTracks, addTransceiver, or reuseTransceiver on an existing transceiver. setMuted flips the
 * active flag, enables or disables the track to match, and puts the track back on the
 * transceiver's sender. stop detaches everything and disposes the stream and source, so start must
 * come first and comes again before any reuse.
 */
package app.media2;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.impl.call.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import app.settings.CallSettings;
import app.webrtc2.WebRtcFactory;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;

public class AudioMedia {

    /**
     * Holds the active flag and the transceiver; null before start and after stop, so most methods
     * here need start to have run.
     */
    private LocalMedia localMedia;
    private PeerConnection connection;
    private MediaStream stream;
    private AudioSource audioSource;
    private final PeerConnectionFactory factory;
    /**
     * Speakerphone state is read from and written to this object only; the class keeps no copy of
     * it.
     */
    private final CallSettings audioRouter;

    public AudioMedia(PeerConnection connection, PeerConnectionFactory factory, CallSettings audioRouter) {
        this.connection = connection;
        this.factory = factory;
        this.audioRouter = audioRouter;
    }

    /**
     * Source constraints come from the offer constraints helper; the stream id here matches the
     * one attachTracks passes to the connection.
     */
    private void createLocalStream() {
        var constraints = WebRtcFactory.createOfferConstraints();

        audioSource = factory.createAudioSource(constraints);
        var localAudioTrack = factory.createAudioTrack("INFOBIPa0", audioSource);
        stream = factory.createLocalMediaStream("BRAROTRO");
        stream.addTrack(localAudioTrack);
    }

    /**
     * Assumes the stream has at least one audio track; a muted track stays attached and is only
     * disabled, so no renegotiation is needed.
     */
    private void syncTrackEnabled() {
        stream.audioTracks.get(0).setEnabled(localMedia.isActive());
    }


    /**
     * Each track is added with the same single stream id, so the remote side sees them grouped
     * under one stream.
     */
    public void attachTracks() {
        for (AudioTrack audioTrack : stream.audioTracks) {
            List<String> streamIds = new ArrayList<>();
            streamIds.add("BRAROTRO");
            connection.addTrack(audioTrack, streamIds);
        }
    }

    /**
     * Stores the new transceiver in localMedia so that replaceTrack and stop can later reach its
     * sender.
     */
    public void addTransceiver() {
        AudioTrack audioTrack = stream.audioTracks.get(0);
        localMedia.setTransceiver(this.connection.addTransceiver(audioTrack));
        localMedia.getTransceiver().setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
    }

    /**
     * localMedia must exist before syncTrackEnabled, which reads its active flag; for example,
     * start(false) leaves the track created but disabled.
     */
    public void start(boolean active) {
        localMedia = new LocalMedia(active);
        createLocalStream();
        syncTrackEnabled();
    }

    /**
     * The sender is removed first, then the track is disabled, then cleared from the sender, and
     * the transceiver is set INACTIVE, so the transceiver stays but sends nothing; only then are
     * the stream and source disposed.
     */
    public void stop() {
        localMedia.setActive(false);
        RtpTransceiver audioTransceiver = localMedia.getTransceiver();
        if (audioTransceiver != null) {
            RtpSender audioRtpTransceiverSender = audioTransceiver.getSender();
            connection.removeTrack(audioRtpTransceiverSender);
            syncTrackEnabled();
            audioRtpTransceiverSender.setTrack(null, true);
            audioTransceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE);
        }

        localMedia.setTransceiver(null);
        localMedia = null;
        stream.dispose();
        stream = null;
        audioSource.dispose();
        audioSource = null;
    }

    /**
     * Reports false when no media exists, so before start the call counts as not muted.
     */
    public boolean isMuted() {
        return localMedia != null && !localMedia.isActive();
    }

    public boolean isSpeakerphone() {
        return audioRouter.speakerphone();
    }


    /**
     * Fails with MEDIA_ERROR when there is no stream or it has no audio track; otherwise it also
     * needs a transceiver, because replaceTrack reads its sender.
     */
    public void setMuted(boolean muted) throws ActionFailedException {
        if (stream == null) {
            throw new ActionFailedException(ErrorCode.MEDIA_ERROR);
        } else if (stream.audioTracks.isEmpty()) {
            throw new ActionFailedException(ErrorCode.MEDIA_ERROR);
        }

        localMedia.setActive(!muted);
        syncTrackEnabled();
        replaceTrack();
    }


    public void setSpeakerphone(boolean speakerphone) {
        audioRouter.speakerphone(speakerphone);
    }

    /**
     * Only swaps the reference; the stored transceiver still belongs to the old connection until
     * reuseTransceiver or addTransceiver runs.
     */
    public void setConnection(PeerConnection connection) {
        this.connection = connection;
    }

    /**
     * Passing false as the ownership flag leaves disposal of the track to the stream, which stop
     * disposes.
     */
    public void replaceTrack() {
        AudioTrack audioTrack = stream.audioTracks.get(0);
        var rtpSender = localMedia.getTransceiver().getSender();
        rtpSender.setTrack(audioTrack, false);
    }

    // Takes over the first existing audio transceiver of the connection.
    public void reuseTransceiver() {
        // If no audio transceiver exists, localMedia keeps whatever transceiver it already had.
        for (var transceiver : connection.getTransceivers()) {
            if (transceiver.getMediaType().equals(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO)) {
                localMedia.setTransceiver(transceiver);
                localMedia.getTransceiver().setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
                break;
            }
        }
    }
}
