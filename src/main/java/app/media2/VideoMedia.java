/*
 * Holds the state shared by camera and screen-share video: the factory, the connection, the
 * stream, the LocalMedia with its transceiver, and the capture resources. Subclasses build the
 * stream and then call attachTransceiver, which adds a send-only transceiver for the stream's
 * first video track. The track helpers all assume a stream with at least one video track and a
 * non-null localMedia.
 */
package app.media2;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.impl.call.LocalMedia;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public abstract class VideoMedia {
    protected final PeerConnectionFactory factory;
    protected PeerConnection connection;
    protected final Context context;
    protected MediaStream stream;
    /**
     * Null before a subclass start and after release; isActive is the only reader here that checks
     * for null.
     */
    protected LocalMedia localMedia;

    protected VideoSource videoSource;
    protected SurfaceTextureHelper surfaceTextureHelper;

    protected VideoMedia(PeerConnectionFactory factory, PeerConnection connection, Context context) {
        this.factory = factory;
        this.connection = connection;
        this.context = context;
    }

    /**
     * Passes null through, so a missing track yields null rather than an empty wrapper.
     */
    private RTCVideoTrack toRtcTrack(VideoTrack videoTrack) {
        return videoTrack != null ? new RTCVideoTrack(videoTrack) : null;
    }

    /**
     * SEND_ONLY means this transceiver carries local video out and receives none.
     */
    protected void attachTransceiver() {
        VideoTrack videoTrack = stream.videoTracks.get(0);
        localMedia.setTransceiver(connection.addTransceiver(videoTrack));
        localMedia.getTransceiver().setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
    }

    public LocalMedia getLocalMedia() {
        return localMedia;
    }

    public RTCVideoTrack getVideoTrack() {
        return toRtcTrack(stream.videoTracks.get(0));
    }


    public RtpTransceiver getTransceiver() {
        return localMedia.getTransceiver();
    }

    public boolean isActive() {
        return localMedia != null && localMedia.isActive();
    }


    protected void syncTrackEnabled() {
        stream.videoTracks.get(0).setEnabled(localMedia.isActive());
    }

    public void setConnection(PeerConnection connection) {
        this.connection = connection;
    }

    /**
     * Puts the current first track on the existing sender without handing ownership to it; used
     * after a subclass rebuilds the stream.
     */
    protected void replaceTrack() {
        VideoTrack videoTrack = stream.videoTracks.get(0);
        var rtpSender = localMedia.getTransceiver().getSender();
        rtpSender.setTrack(videoTrack, false);
    }
}
