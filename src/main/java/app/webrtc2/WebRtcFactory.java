/*
 * Builds the objects a WebRTC call needs: call settings, offer constraints, a Wi-Fi lock holder
 * and a PeerConnectionFactory. A single EglBase and its context are created lazily and cached in
 * static fields. Every factory made by createPeerConnectionFactory therefore shares the same EGL
 * context for video encoding and decoding. That method also initializes the library's global state
 * before building, and routes WebRTC's error logs to this class's logger.
 */
package app.webrtc2;

import android.content.Context;
import android.net.wifi.WifiManager;

import logging.Logger;
import app.settings.CallSettings;
import app.settings.CallSettingsImpl;
import app.wifi.WifiLockHolder;
import app.wifi.WifiLockHolderImpl;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;

public final class WebRtcFactory {

    private static final Logger logger = Logger.getLogger(WebRtcFactory.class.getName());

    /**
     * Both stay null until a creation succeeds; a failed attempt leaves them null, so the next
     * call tries again.
     */
    private static EglBase eglBase;
    private static EglBase.Context eglBaseContext;


    private WebRtcFactory() {}

    public static CallSettings createCallSettings(Context context) {
        return new CallSettingsImpl(context);
    }

    public static MediaConstraints createOfferConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        // Marked mandatory, so offers made with these constraints always ask to receive audio.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        return constraints;
    }

    public static WifiLockHolder createWifiLockHolder(Context context, CallSettings callSettings) {
        WifiManager.WifiLock lock = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                                  .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifi-call-lock");
        // With reference counting off, a single release frees the lock no matter how many times it
        // was acquired.
        lock.setReferenceCounted(false);
        return new WifiLockHolderImpl(callSettings, lock);
    }

    // Prefers EGL 1.4 and falls back to EGL 1.0.
    private static EglBase getEglBase() {
        if (eglBase == null) {
            // Holds the most recent failure; if EGL 1.4 fails but 1.0 succeeds, it is dropped
            // without being logged.
            RuntimeException runtimeException = null;
            EglBase base = null;
            try {
                base = EglBase.createEgl14(EglBase.CONFIG_PLAIN);
            } catch (RuntimeException ex) {
                runtimeException = ex;
            }

            if (base == null) {
                try {
                    base = EglBase.createEgl10(EglBase.CONFIG_PLAIN);
                } catch (RuntimeException ex) {
                    runtimeException = ex;
                }
            }

            if (base != null) {
                eglBase = base;
            } else {
                // Both attempts failed, so null is returned and eglBase stays null for a retry on
                // the next call.
                logger.error(String.format("Failed to create EglBase: %s", runtimeException));
            }
        }
        return eglBase;
    }

    public static EglBase.Context getEglBaseContext() {
        if (eglBaseContext == null) {
            EglBase base = getEglBase();
            // With no EglBase the context stays null and is requested again on the next call.
            if (base != null) {
                eglBaseContext = base.getEglBaseContext();
            }
        }
        return eglBaseContext;
    }

    private static void initializeFactory(Context context) {
        PeerConnectionFactory.InitializationOptions options =
                PeerConnectionFactory.InitializationOptions.builder(context)
                        .setInjectableLogger((message, severity, tag) -> logWebRtc(message, severity, tag),
                                Logging.Severity.LS_ERROR)
                        .createInitializationOptions();
        PeerConnectionFactory.initialize(options);
    }

    /**
     * Forwards WebRTC's own log output to the logger.
     * According to configuration in {@link #initializeFactory(Context)}
     * only error logs are passed on.
     */
    private static void logWebRtc(String message, Logging.Severity severity, String tag) {
        // Every forwarded message is logged at warn level; the severity argument is not used.
        logger.warn(String.format("[PeerConnectionFactory] %s, %s", message, tag));
    }

    public static PeerConnectionFactory createPeerConnectionFactory(Context context) {
        // Runs on every call, and before the builder, because the library must be initialized
        // before a factory can be built.
        initializeFactory(context);

        EglBase.Context eglContext = getEglBaseContext();

        // The two true flags turn on the Intel VP8 encoder and H.264 High Profile in the library's
        // default encoder factory.
        DefaultVideoEncoderFactory videoEncoderFactory = new DefaultVideoEncoderFactory(eglContext, true, true);
        DefaultVideoDecoderFactory videoDecoderFactory = new DefaultVideoDecoderFactory(eglContext);

        return PeerConnectionFactory.builder()
                       .setVideoEncoderFactory(videoEncoderFactory)
                       .setVideoDecoderFactory(videoDecoderFactory)
                       .createPeerConnectionFactory();
    }

}
