/*
 * Groups one video stream's statistics: a codec name that starts as "unknown" until setCodec
 * replaces it, plus a local and a remote stats object built with the holder; both are final, so
 * callers update them in place through the getters.
 */
package com.brarotro.webrtc.sdk.api.call.stats.video;

public class VideoMediaStats {

    private String codec = "unknown";
    private final VideoLocalMediaStats local = new VideoLocalMediaStats();
    private final VideoRemoteMediaStats remote = new VideoRemoteMediaStats();

    public String getCodec() {
        return codec;
    }

    public VideoLocalMediaStats getLocal() {
        return local;
    }

    public VideoRemoteMediaStats getRemote() {
        return remote;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    @Override
    public String toString() {
        return "VideoMediaStats{" +
                "local=" + local +
                ", remote=" + remote +
                ", codec='" + codec +
                '}';
    }
}
