/*
 * Checks the four static push-payload classifiers on BrarotroRTC. Each of four sample payloads is
 * accepted by its own classifier and rejected by every other classifier checked, and all four
 * reject null. The call, application-call and basic-call maps are built one from another, so each
 * adds or overrides just the keys that move it to the next kind.
 */
package com.brarotro.webrtc.sdk.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

// Robolectric: loading BrarotroRTC builds its push instance, whose gateway reads Android classes.
@RunWith(RobolectricTestRunner.class)
public class BrarotroRTCPushTest {

    @Test
    public void classifiersSortEachPushKindAndRejectNull() {
        Map<String, String> call = new HashMap<>();
        // The call marker alone makes a plain incoming call.
        call.put("BrarotroRTCCall", "true");

        // Built from the call map, so the BrarotroRTCCall marker remains, yet isIncomingCall must
        // reject it because callType is now present.
        Map<String, String> applicationCall = new HashMap<>(call);
        applicationCall.put("callType", "INBOUND_APPLICATION");
        applicationCall.put("applicationId", "some-application");

        Map<String, String> basicCall = new HashMap<>(applicationCall);
        // Differs from the application call only in using the WebRTC application id.
        basicCall.put("applicationId", ApplicationProperties.WEBRTC_APPLICATION_ID.getValue());

        Map<String, String> invite = new HashMap<>();
        // The value is upper case, so the conference check accepts "TRUE" as well.
        invite.put("BrarotroRTCConference", "TRUE");

        assertTrue(BrarotroRTC.isIncomingCall(call));
        assertFalse(BrarotroRTC.isIncomingApplicationCall(call));
        assertFalse(BrarotroRTC.isIncomingBasicCall(call));
        assertFalse(BrarotroRTC.isConferenceInvite(call));

        assertTrue(BrarotroRTC.isIncomingApplicationCall(applicationCall));
        assertFalse(BrarotroRTC.isIncomingCall(applicationCall));
        assertFalse(BrarotroRTC.isIncomingBasicCall(applicationCall));

        assertTrue(BrarotroRTC.isIncomingBasicCall(basicCall));
        assertFalse(BrarotroRTC.isIncomingApplicationCall(basicCall));
        assertFalse(BrarotroRTC.isIncomingCall(basicCall));

        assertTrue(BrarotroRTC.isConferenceInvite(invite));
        assertFalse(BrarotroRTC.isIncomingCall(invite));

        // Every classifier returns false for a null payload instead of throwing.
        assertFalse(BrarotroRTC.isIncomingCall(null));
        assertFalse(BrarotroRTC.isIncomingApplicationCall(null));
        assertFalse(BrarotroRTC.isIncomingBasicCall(null));
        assertFalse(BrarotroRTC.isConferenceInvite(null));
    }
}
