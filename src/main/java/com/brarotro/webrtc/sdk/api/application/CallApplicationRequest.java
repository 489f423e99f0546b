/*
 * Bundles what is needed to start an application call: an access token, an Android Context, an
 * application ID and the listener that will receive the call's events. All four are fixed at
 * construction and only read back through the getters.
 */
package com.brarotro.webrtc.sdk.api.application;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brarotro.webrtc.sdk.api.event.ApplicationCallEventListener;

public class CallApplicationRequest {

    private final String token;
    private final String applicationId;
    private final Context context;
    private final ApplicationCallEventListener applicationCallEventListener;

    /**
     * The argument order differs from the field order, with context before applicationId, and each
     * value is stored exactly as passed, with no null check here.
     */
    public CallApplicationRequest(String token, Context context, String applicationId, ApplicationCallEventListener applicationCallEventListener) {
        this.token = token;
        this.context = context;
        this.applicationId = applicationId;
        this.applicationCallEventListener = applicationCallEventListener;
    }

    @NonNull
    public ApplicationCallEventListener getApplicationCallEventListener() {
        return applicationCallEventListener;
    }

    @NonNull
    public String getApplicationId() {
        return applicationId;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
