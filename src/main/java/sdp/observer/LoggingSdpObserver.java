/*
 * Implements every SdpObserver callback with a single log line tagged [SDO]: error level for
 * failures, info for successes. The other SDP observers here extend it and keep this logging for
 * any callback they don't override. It is also passed directly to setLocalDescription where only a
 * log of the outcome is wanted.
 */
package sdp.observer;

import logging.Logger;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class LoggingSdpObserver implements SdpObserver {

    private static final Logger LOGGER = Logger.getLogger(LoggingSdpObserver.class.getName());

    @Override
    public void onCreateFailure(String error) {
        LOGGER.error(String.format("[SDO] Failed to create session description: %s", error));
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        LOGGER.info(String.format("[SDO] Session description created: %s", sessionDescription));
    }

    @Override
    public void onSetFailure(String error) {
        LOGGER.error(String.format("[SDO] Failed to set session description: %s", error));
    }

    @Override
    public void onSetSuccess() {
        LOGGER.info("[SDO] Session description set successfully.");
    }
}
