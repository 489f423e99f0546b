package com.brarotro.webrtc.sdk.api.call.stats.audio;

import com.brarotro.webrtc.sdk.api.call.stats.LocalMediaStats;

/**
 * Holds the outgoing audio counters, all inherited from LocalMediaStats.
 */
public class AudioLocalMediaStats extends LocalMediaStats {
}
