/*
 * Callback that receives each CallStats snapshot through handle.
 */
package com.brarotro.webrtc.sdk.api.call.stats;

public interface CallStatsListener {
    void handle(CallStats callStats);
}
