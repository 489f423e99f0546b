/*
 * Supplies a camera-backed local video track to a peer connection, on top of the shared VideoMedia
 * state. start picks a capturer for the requested orientation, builds the source, track and
 * stream, enables the track and adds a send-only transceiver. startCapturing then feeds frames
 * into the source, and switchCamera rebuilds the capturer and stream and swaps the new track onto
 * the existing sender. Teardown has two separate steps: release detaches from the connection, and
 * stopCapturing frees the capturer, source and texture helper.
 */
package app.media2;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.call.options.VideoOptions.CameraOrientation;
import com.brarotro.webrtc.sdk.impl.call.LocalMedia;
import com.brarotro.webrtc.sdk.impl.call.RTCCallProperties;

import app.webrtc2.WebRtcFactory;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

public class CameraMedia extends VideoMedia {
    /**
     * Null until setupCamera runs and again after stopCapturing.
     */
    private VideoCapturer capturer;

    public CameraMedia(PeerConnectionFactory factory, PeerConnection connection, Context context) {
        super(factory, connection, context);
    }


    // Falls back to the default camera when no camera with the requested orientation exists.
    private VideoCapturer chooseCapturer(CameraOrientation cameraOrientation) {
        // The result is null only when the enumerator reports no camera at all, since
        // defaultCapturer tries both facings.
        VideoCapturer videoCapturer;
        if (cameraOrientation != null) {
            videoCapturer = orientedCapturer(cameraOrientation);
            if (videoCapturer == null) {
                videoCapturer = defaultCapturer();
            }
        } else {
            videoCapturer = defaultCapturer();
        }
        return videoCapturer;
    }


    /**
     * The source is created as non-screencast; any earlier stream is disposed before a new one
     * takes its place.
     */
    private void setupCamera(CameraOrientation cameraOrientation) {
        videoSource = factory.createVideoSource(false);
        capturer = chooseCapturer(cameraOrientation);
        var videoTrack = factory.createVideoTrack("INFOBIPv0", videoSource);

        if (this.stream != null) {
            this.stream.dispose();
            this.stream = null;
        }
        this.stream = factory.createLocalMediaStream("BRAROTRO");
        this.stream.addTrack(videoTrack);
    }

    private VideoCapturer defaultCapturer() {
        VideoCapturer videoCapturer;
        // Tries the default facing first, then the opposite one; for example, with a front default
        // and only a back camera, the second lookup returns the back camera.
        var defaultCameraIsFrontOriented = CameraOrientation.FRONT.equals(RTCCallProperties.DEFAULT_VIDEO_CAMERA_ORIENTATION);
        videoCapturer = findCapturer(defaultCameraIsFrontOriented);
        if (videoCapturer == null) {
            videoCapturer = findCapturer(!defaultCameraIsFrontOriented);
        }
        return videoCapturer;
    }

    private VideoCapturer orientedCapturer(CameraOrientation cameraOrientation) {
        return findCapturer(CameraOrientation.FRONT.equals(cameraOrientation));
    }

    /**
     * Returns a capturer for the first device name whose facing matches, with no event handler;
     * texture capture is enabled in the enumerator.
     */
    private VideoCapturer findCapturer(boolean isFrontFacing) {
        CameraEnumerator enumerator = new Camera1Enumerator(true);
        var deviceNames = enumerator.getDeviceNames();

        for (String name : deviceNames) {
            if (enumerator.isFrontFacing(name) == isFrontFacing) {
                return enumerator.createCapturer(name, null);
            }
        }
        return null;
    }

    /**
     * Mirrors the audio teardown order: remove the sender, disable the track, clear the sender and
     * set INACTIVE; capturer and source are left for stopCapturing.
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
     * localMedia is created active, so the track is enabled before the transceiver is added.
     */
    public void start(CameraOrientation cameraOrientation) {
        localMedia = new LocalMedia(true);
        setupCamera(cameraOrientation);
        syncTrackEnabled();
        attachTransceiver();
    }

    /**
     * Adds a fresh transceiver for the current track, for example after setConnection points at a
     * new connection.
     */
    public void resume() {
        attachTransceiver();
    }

    /**
     * Requires start to have created the capturer and source; asks for 640x480 frames at 30 fps,
     * delivered through a texture helper on its own thread.
     */
    public void startCapturing() {
        surfaceTextureHelper = SurfaceTextureHelper.create("VideoCaptureThread", WebRtcFactory.getEglBaseContext());
        capturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
        capturer.startCapture(640, 480, 30);
    }

    /**
     * Each resource is null-checked, so a call before startCapturing or a repeated call skips what
     * is already gone; the capturer stops before the source it feeds is disposed.
     */
    public void stopCapturing() {
        if (capturer != null) {
            capturer.stopCapture();
            capturer.dispose();
            capturer = null;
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


    /**
     * Needs the transceiver from start, since replaceTrack puts the new track on its existing
     * sender without adding a transceiver.
     */
    public void switchCamera(CameraOrientation cameraOrientation) {
        setupCamera(cameraOrientation);
        replaceTrack();
    }


}
