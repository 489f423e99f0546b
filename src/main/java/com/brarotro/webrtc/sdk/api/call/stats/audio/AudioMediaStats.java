/*
 * Groups one audio stream's statistics: a codec name that starts as "unknown" until setCodec
 * replaces it, plus one local and one remote stats object created with the holder; both are final,
 * so callers fill them in place through the getters.
 */
package com.brarotro.webrtc.sdk.api.call.stats.audio;

public class AudioMediaStats {

    private String codec = "unknown";
    private final AudioLocalMediaStats local = new AudioLocalMediaStats();
    private final AudioRemoteMediaStats remote = new AudioRemoteMediaStats();

    public String getCodec() {
        return codec;
    }

    public AudioLocalMediaStats getLocal() {
        return local;
    }

    public AudioRemoteMediaStats getRemote() {
        return remote;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    @Override
    public String toString() {
        return "AudioMediaStats{" +
                "local=" + local +
                ", remote=" + remote +
                ", codec=" + codec +
                '}';
    }
}
