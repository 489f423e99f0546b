/*
 * WebRTC endpoint, typed WEBRTC, that keeps an identity as its identifier and a separate optional
 * display name.
 */
package com.brarotro.webrtc.sdk.api.application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WebrtcEndpoint extends Endpoint{

    private final String identity;
    private final String displayName;

    public WebrtcEndpoint(@NonNull String identity){
        super(EndpointType.WEBRTC);
        this.identity = identity;
        displayName =  null;
    }

    public WebrtcEndpoint(@NonNull String identity, @Nullable String displayName){
        super(EndpointType.WEBRTC);
        this.identity = identity;
        this.displayName = displayName;
    }

    /**
     * Returns the display name rather than the identity, so it is null when the one-argument
     * constructor was used, and callers must handle that.
     */
    @Override
    public String displayIdentifier() {
        return displayName;
    }

    @Override
    public String identifier() {
        return identity;
    }

}
