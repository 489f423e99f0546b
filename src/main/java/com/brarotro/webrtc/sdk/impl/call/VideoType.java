package com.brarotro.webrtc.sdk.impl.call;

/**
 * The constant names are the stream types the gateway sends. getName is the label sent with a
 * published mid.
 */
public enum VideoType {

    CAMERA("camera"),
    SCREENSHARE("screenshare");

    private final String name;

    VideoType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
