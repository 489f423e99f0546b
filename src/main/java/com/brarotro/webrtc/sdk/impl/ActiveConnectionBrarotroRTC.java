/*
 * Builds a DefaultBrarotroRTC and connects it during construction, so the instance is already
 * connecting when the constructor returns. Three convenience constructors each take one kind of
 * incoming-call listener and pass null for the other two to the full constructor, which sets the
 * context and listeners and then calls connect.
 */
package com.brarotro.webrtc.sdk.impl;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.event.IncomingApplicationCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingBasicCallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;

import util.webrtc.JwtToken;

public class ActiveConnectionBrarotroRTC extends DefaultBrarotroRTC {
    /**
     * Creates an instance and connects with the given token.
     *
     * @param token   Access token for initiating connection
     * @param context Context
     */
    public ActiveConnectionBrarotroRTC(String token, Context context, IncomingApplicationCallEventListener callback) {
        this(token, context, null, callback, null);
    }

    public ActiveConnectionBrarotroRTC(String token, Context context, IncomingBasicCallEventListener callback) {
        this(token, context, null, null, callback);
    }

    public ActiveConnectionBrarotroRTC(String token, Context context, IncomingCallEventListener callback) {
        this(token, context, callback, null, null);
    }

    public ActiveConnectionBrarotroRTC(String token, Context context, IncomingCallEventListener incomingCallEventListener, IncomingApplicationCallEventListener incomingApplicationCallEventListener,
                                      IncomingBasicCallEventListener incomingBasicCallEventListener) {
        super();

        setContext(context);

        // The context and listeners are set before connect(...) runs, so they are in place once
        // connecting starts; listeners that were not passed stay null.
        this.incomingCallEventListener = incomingCallEventListener;
        this.incomingApplicationCallEventListener = incomingApplicationCallEventListener;
        this.incomingBasicCallEventListener = incomingBasicCallEventListener;

        // The raw token string is wrapped in a JwtToken here.
        connect(new JwtToken(token));
    }
}
