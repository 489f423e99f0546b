package com.brarotro.webrtc.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;

import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import ng.wynk.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Drives BrarotroRTC.call and removes one failing condition at a time, so each step reports the
 * next check: network, permission, token (missing, invalid, expired), destination. Busy comes
 * before all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultBrarotroRTCTest {

    private Application app;
    private DefaultBrarotroRTC rtc;
    private ShadowConnectivityManager network;
    private ShadowApplication permissions;

    @Before
    public void setUp() throws Exception {
        resetInstance();
        app = RuntimeEnvironment.getApplication();
        network = shadowOf(app.getSystemService(ConnectivityManager.class));
        permissions = shadowOf(app);
    }

    @After
    public void tearDown() throws Exception {
        // The facade is static: the call placed here must not keep the next test busy.
        resetInstance();
    }

    private void resetInstance() throws Exception {
        rtc = new PushBrarotroRTC();
        Start.setFacade(rtc);
    }

    /** An unsigned JWT with the given payload. */
    private static String token(String payload) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private String failure(String token, String destination, CallOptions options) {
        try {
            BrarotroRTC.call(new CallRequest(token, app, destination, null), options);
            return null;
        } catch (Exception e) {
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    private String failure(String token, String destination) {
        return failure(token, destination, CallOptions.builder().build());
    }

    @Test
    public void callReportsTheFirstFailingCheck() throws InterruptedException {
        long inAnHour = System.currentTimeMillis() / 1000 + 3600;
        String valid = token("{\"identity\":\"bob\",\"name\":\"Bob\",\"exp\":" + inAnHour + "}");

        network.setDefaultNetworkActive(false);
        permissions.denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        assertEquals("No internet connection.", failure(null, "ab"));

        network.setDefaultNetworkActive(true);
        assertEquals(Manifest.permission.RECORD_AUDIO, failure(null, "ab"));

        permissions.grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(Manifest.permission.CAMERA, failure(null, "ab", CallOptions.builder().video(true).build()));
        assertEquals("Token is not provided.", failure(null, "ab"));
        assertEquals("Invalid token.", failure("not-a-jwt", "ab"));
        assertEquals("Invalid token.", failure(token("{\"exp\":" + inAnHour + "}"), "ab"));
        assertEquals("Expired token.", failure(token("{\"identity\":\"bob\",\"exp\":1}"), "ab"));
        assertEquals("Invalid destination.", failure(valid, "ab"));
        assertEquals("Invalid destination.", failure(valid, "a b c"));

        assertNull(failure(valid, "alice"));

        // No gateway answers here, so the connection failure ends that call at any moment (its
        // return value may already be null): wait until it has, then hold a call as active. With a
        // call in progress, busy is reported before anything else.
        for (int i = 0; i < 100 && BrarotroRTC.getActiveCall() != null; i++) {
            Thread.sleep(50);
        }
        rtc.activeCall = (Call) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Call.class}, (proxy, method, args) -> null);
        network.setDefaultNetworkActive(false);
        permissions.denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("Call already in progress.", failure(null, "ab"));
    }
}
