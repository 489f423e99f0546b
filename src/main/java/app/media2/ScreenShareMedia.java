/*
 * Supplies a screen-capture video track to a peer connection, on top of the shared VideoMedia
 * state. start builds a screencast source, a capturer from the projection intent data, and a track
 * and stream, then adds a send-only transceiver. startCapturing feeds frames into the source.
 * release detaches the sender, and stopCapturing frees the capturer, source and helper.
 */
package app.media2;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.impl.call.LocalMedia;

import app.webrtc2.WebRtcFactory;

import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceTextureHelper;

public class ScreenShareMedia extends VideoMedia {
    /**
     * Null until start and again after stopCapturing.
     */
    private ScreenCapturerAndroid screenCapturer;

    public ScreenShareMedia(PeerConnectionFactory factory, PeerConnection connection, Context context) {
        super(factory, connection, context);
    }

    /**
     * Takes the projection intent data held by the given capturer and passes the callback through,
     * so projection events reach the caller.
     */
    private ScreenCapturerAndroid createScreenCapturer(ScreenCapturer screenCapturer, MediaProjection.Callback mediaProjectionCallback) {
        return new ScreenCapturerAndroid(
                screenCapturer.getScreenCaptureIntentData(),
                mediaProjectionCallback
        );
    }

    /**
     * The source is flagged as screencast; any earlier stream is disposed before it is replaced.
     */
    private void setupScreenShare(ScreenCapturer screenCapturer, MediaProjection.Callback mediaProjectionCallback) {
        videoSource = factory.createVideoSource(true);
        this.screenCapturer = createScreenCapturer(screenCapturer, mediaProjectionCallback);
        var videoTrack = factory.createVideoTrack("INFOBIPv1", videoSource);

        if (stream != null) {
            stream.dispose();
            stream = null;
        }
        stream = factory.createLocalMediaStream("BRAROTRO");
        stream.addTrack(videoTrack);
    }

    /**
     * Same teardown order as the camera variant; the capturer and source stay alive until
     * stopCapturing.
     */
    public void release() {
        localMedia.setActive(false);
        RtpTransceiver videoTransceiver = localMedia.getTransceiver();
        if (videoTransceiver != null) {
            RtpSender videoRtpTransceiverSender = videoTransceiver.getSender();
            connection.removeTrack(videoRtpTransceiverSender);
            syncTrackEnabled();
            videoRtpTransceiverSender.setTrack(null, true);
            videoTransceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE);
        }
        stream.dispose();

        localMedia.setTransceiver(null);
        localMedia = null;
        stream = null;
    }

    /**
     * The track is enabled and its transceiver added in this order, so the transceiver starts out
     * sending.
     */
    public void start(ScreenCapturer screenCapturer, MediaProjection.Callback mediaProjectionCallback) {
        localMedia = new LocalMedia(true);
        setupScreenShare(screenCapturer, mediaProjectionCallback);
        syncTrackEnabled();
        attachTransceiver();
    }

    public void resume() {
        attachTransceiver();
    }


    /**
     * Requires start first; requests 640x480 frames at 30 fps on a dedicated texture thread.
     */
    public void startCapturing() {
        surfaceTextureHelper = SurfaceTextureHelper.create("ScreenShareCaptureThread", WebRtcFactory.getEglBaseContext());
        screenCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
        screenCapturer.startCapture(640, 480, 30);
    }


    /**
     * Null-checked steps let this run before capturing started or more than once.
     */
    public void stopCapturing() {
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
            screenCapturer.dispose();
            screenCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
    }
}
