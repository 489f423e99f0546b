/*
 * Generic one-method callback that receives a single event of type T.
 */
package com.brarotro.webrtc.sdk.api.event;

public interface EventListener<T> {
    void onEvent(T event);
}
