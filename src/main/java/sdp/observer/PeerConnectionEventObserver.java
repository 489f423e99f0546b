/*
 * Bridges PeerConnection callbacks to caller-supplied listeners and an EventBus. Candidates go
 * straight to the candidate listener, and a null follows once gathering completes. New tracks and
 * transceivers reach their optional listeners through TaskRunner.runSerial. ICE states CONNECTED
 * and FAILED become IceConnectedEvent and IceFailedEvent posts, and the other callbacks only log
 * or do nothing. The five constructors differ only in which optional listeners are given and
 * whether isCaller is set.
 */
package sdp.observer;

import com.brarotro.webrtc.sdk.api.event.EventListener;

import events.IceConnectedEvent;
import events.IceFailedEvent;
import org.greenrobot.eventbus.EventBus;

import logging.Logger;
import util.webrtc.TaskRunner;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;

public class PeerConnectionEventObserver implements PeerConnection.Observer {

    protected static final Logger logger = Logger.getLogger(PeerConnectionEventObserver.class.getName());

    /**
     * Required: it is dereferenced without a null check, and it must accept null, which marks the
     * end of gathering.
     */
    private final EventListener<IceCandidate> iceCandidateListener;
    /**
     * Optional; it is null when a constructor omits it, and then onTrack delivers nothing.
     */
    private final EventListener<RtpTransceiver> transceiverListener;
    @SuppressWarnings("deprecation")
    private final EventListener<MediaStream> streamListener;
    private final EventBus eventBus;
    /**
     * Read only for IceConnectedEvent; constructors without this flag pass false.
     */
    private final boolean isCaller;


    /**
     * All four overloads delegate here, passing null for absent listeners.
     */
    public PeerConnectionEventObserver(EventListener<IceCandidate> iceCandidateListener,
                                       EventListener<RtpTransceiver> transceiverListener,
                                       EventListener<MediaStream> streamListener,
                                       EventBus eventBus,
                                       boolean isCaller) {
        this.iceCandidateListener = iceCandidateListener;
        this.transceiverListener = transceiverListener;
        this.streamListener = streamListener;
        this.eventBus = eventBus;
        this.isCaller = isCaller;
    }

    public PeerConnectionEventObserver(EventListener<IceCandidate> iceCandidateListener,
                                       EventListener<MediaStream> streamListener,
                                       EventBus eventBus) {
        this(iceCandidateListener,null,streamListener,eventBus,false);
    }

    public PeerConnectionEventObserver(EventListener<IceCandidate> iceCandidateListener,
                                       EventListener<RtpTransceiver> transceiverListener,
                                       EventBus eventBus, boolean isCaller) {
        this(iceCandidateListener,transceiverListener,null,eventBus,isCaller);
    }

    public PeerConnectionEventObserver(EventListener<IceCandidate> iceCandidateListener,
                                       EventBus eventBus) {
        this(iceCandidateListener,null,null,eventBus,false);
    }
    public PeerConnectionEventObserver(EventListener<IceCandidate> iceCandidateListener,
                                       EventBus eventBus, boolean isCaller) {
        this(iceCandidateListener,null,null,eventBus,isCaller);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        logger.info(String.format("[PC] Signalling state changed to %s", signalingState.name()));
    }

    /**
     * Forwards only the first stream. When a listener is set, the array must hold at least one
     * element, because index 0 is read unchecked.
     */
    private void fireStreamEvent(MediaStream[] mediaStreams){
        if(streamListener!=null) {
            streamListener.onEvent(mediaStreams[0]);
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        logger.info(String.format("[PC] Ice connection changed: %s", iceConnectionState.name()));
        // These are two separate tests, but a state matches at most one; other states such as
        // DISCONNECTED or CLOSED are only logged.
        if (PeerConnection.IceConnectionState.CONNECTED.equals(iceConnectionState)) {
            eventBus.post(new IceConnectedEvent(isCaller));
        }
        if (PeerConnection.IceConnectionState.FAILED.equals(iceConnectionState)) {
            eventBus.post(new IceFailedEvent());
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
    }

    /**
     * Reacts only to COMPLETE; NEW and GATHERING are ignored.
     */
    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        //last ice
        if (iceGatheringState.equals(PeerConnection.IceGatheringState.COMPLETE)) {
            logger.info("[PC] Sending last ICE.");
            //send null to end the ICE gathering process
            iceCandidateListener.onEvent(null);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        logger.info(String.format("[PC] Sending ICE: %s", iceCandidate));
        iceCandidateListener.onEvent(iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }

    /**
     * Streams arrive through onAddTrack instead; this method and onRemoveStream do nothing, so
     * removals reach no listener.
     */
    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        logger.info("[PC] onDataChannel called.");
    }

    @Override
    public void onRenegotiationNeeded() {
        // Only logged; nothing here creates a new offer.
        logger.info("[PC] Renegotiation needed.");
    }


    private void fireTransceiverEvent(RtpTransceiver transceiver){
        if(transceiverListener!=null) {
            transceiverListener.onEvent(transceiver);
        }
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        // The log line is written inline, while the listener call goes through
        // TaskRunner.runSerial, with the array captured by the lambda.
        logger.info("[PC] Stream added.");
        TaskRunner.runSerial(()-> fireStreamEvent(mediaStreams));
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
        // Same split as onAddTrack; the event is dropped when no transceiver listener was given.
        logger.info("[PC] Transceiver added.");
        TaskRunner.runSerial(()-> fireTransceiverEvent(transceiver));
    }
}
