/*
 * Fieldless event. onRinging listeners receive it but can read nothing from it.
 */
package com.brarotro.webrtc.sdk.api.event.call;

public class CallRingingEvent {
}
