/*
 * Registers, updates and removes this device's Firebase Cloud Messaging token with a
 * push-registration endpoint, and keeps the last registered token in SharedPreferences.
 * registerForPush fetches the token, POSTs it, stores it on success and reports the outcome to an
 * optional listener. unregisterFromPush DELETEs the stored token and clears it once the server
 * confirms. updatePushRegistration PUTs the stored token together with a new one and replaces it
 * on success. Each blocking network call is queued on TaskRunner's serial runner, and the stored
 * token is the state all three paths share.
 */
package com.brarotro.webrtc.sdk.impl.fcm;

import static android.content.Context.MODE_PRIVATE;
import static com.brarotro.webrtc.sdk.api.Status.ERROR;
import static java.lang.String.format;
import static logging.Logger.getLogger;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brarotro.webrtc.sdk.api.Status;
import com.brarotro.webrtc.sdk.api.event.EventListener;
import com.brarotro.webrtc.sdk.api.event.rtc.EnablePushNotificationResult;

import util.webrtc.TaskRunner;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;

import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class PushRegistrationService {

    private static final Logger LOGGER = getLogger(PushRegistrationService.class.getName());

    /**
     * One Retrofit client is built when the class loads and is shared by every call; relative
     * paths resolve against its base URL, and Gson converts request and response objects to and
     * from JSON.
     */
    private static final PushRegistrationAPI pushRegistrationAPI = new Retrofit.Builder()
            .baseUrl("https://api.brarotro.com/webrtc/1/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PushRegistrationAPI.class);

    /**
     * The same string names both the preferences file and the key inside it, so every read, write
     * and removal here touches a single entry.
     */
    private static final String OLD_DEVICE_TOKEN_PREF = "com.brarotro.brarotro-rtc.OLD_DEVICE_TOKEN";

    /**
     * The class offers only static methods, and the constructor throws so that even reflective
     * instantiation fails.
     */
    private PushRegistrationService() {
        throw new IllegalStateException("Cannot instantiate " + PushRegistrationService.class.getSimpleName() + " class");
    }

    /**
     * Expects authToken to already carry the Bearer prefix, which unregisterFromPush adds.
     * execute() blocks until the server replies, which is why this runs on the serial runner.
     */
    private static void deletePushRegistration(String authToken, String deviceToken, Context context) {
        try {
            LOGGER.info(format("[FCM] Unregistering device token [%s] from push.", deviceToken));
            DeletePushRegistrationRequest request = new DeletePushRegistrationRequest(deviceToken);
            Response<DeletePushRegistrationResponse> response = pushRegistrationAPI.unregister(request, authToken).execute();
            // The stored token is removed only when the call succeeds and the body reports it
            // unregistered; a 2xx reply with a null body or a false flag keeps it, so a later
            // unregisterFromPush sends the same token again.
            if (response.isSuccessful() && isTokenUnregistered(response.body())) {
                removeTokenFromSharedPreferences(context);
            } else {
                LOGGER.info(format("[FCM] Failed to unregister device token [%s] from push.", deviceToken));
            }
        } catch (IOException e) {
            // Connection failures are only logged, because no listener exists on this path to
            // inform.
            LOGGER.warn(format("[FCM] Failed to unregister device token: %s", e.getMessage()));
        }
    }

    private static String getErrorMessage(Response<UpdatePushRegistrationResponse> response) throws IOException {
        // For a 500 reply with reason "Server Error" this gives "500 Server Error", and the error
        // body text follows after a semicolon when one is present; reading that body can throw
        // IOException, which the caller's catch handles.
        String message = String.format(Locale.getDefault(), "%d %s", response.code(), response.message());
        if (response.errorBody() != null) {
            message = String.format("%s; %s", message, response.errorBody().string());
        }
        return message;
    }

    private static String getTokenFromSharedPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(OLD_DEVICE_TOKEN_PREF, MODE_PRIVATE);
        return preferences.getString(OLD_DEVICE_TOKEN_PREF, null);
    }

    private static boolean isTokenUnregistered(DeletePushRegistrationResponse body) {
        return body != null && body.getUnregistered();
    }

    /**
     * Adds the Bearer prefix itself, so callers pass the raw access token. Retrofit reports
     * non-2xx statuses as unsuccessful responses rather than as exceptions, so both the else
     * branch and the IOException catch end in an ERROR result.
     */
    private static void registerDeviceToken(String authToken, Context context, String deviceToken, EventListener<EnablePushNotificationResult> eventListener) {
        String prefixedAuthToken = String.format("Bearer %s", authToken);
        try {
            LOGGER.info(format("[FCM] Registering device token [%s] for push.", deviceToken));
            SavePushRegistrationRequest request = new SavePushRegistrationRequest(deviceToken);
            Response<SavePushRegistrationResponse> response = pushRegistrationAPI.save(request, prefixedAuthToken).execute();
            if (response.isSuccessful()) {
                // The listener hears SUCCESS before the token is written, and apply() persists
                // that write asynchronously.
                sendResult(eventListener, Status.SUCCESS, "Push registration successfully saved.");
                saveTokenToSharedPreferences(context, deviceToken);
            } else {
                String failureMessage = format("Failed to save device token. Error: %s", response.message());
                LOGGER.error(format("[FCM] %s", failureMessage));
                sendResult(eventListener, Status.ERROR, failureMessage);
            }
        } catch (IOException e) {
            String failureMessage = format("Failed to save device token. Connection error: %s", e.getMessage());
            LOGGER.error(format("[FCM] %s", failureMessage));
            sendResult(eventListener, ERROR, failureMessage);
        }
    }

    /**
     * Returns at once. The token task's completion listener runs on the main thread by default, so
     * the follow-up work, including the blocking POST, is moved to the serial runner.
     */
    public static void registerForPush(String accessToken, Context context, EventListener<EnablePushNotificationResult> eventListener) {
        LOGGER.info("[FCM] Registering user for push.");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> TaskRunner.runSerial(() -> {
                    // A failed request or a null token is reported as an error, and nothing is
                    // registered or stored.
                    if (!task.isSuccessful() || task.getResult() == null) {
                        LOGGER.error(format("[FCM] %s", "Could not obtain Firebase device token."));
                        sendResult(eventListener, ERROR, "Could not obtain Firebase device token.");
                        return;
                    }
                    registerDeviceToken(accessToken, context, task.getResult(), eventListener);
                }));
    }

    private static void removeTokenFromSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(OLD_DEVICE_TOKEN_PREF, MODE_PRIVATE);
        sharedPreferences.edit().remove(OLD_DEVICE_TOKEN_PREF).apply();
    }

    private static void saveTokenToSharedPreferences(Context context, String newDeviceToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(OLD_DEVICE_TOKEN_PREF, MODE_PRIVATE);
        sharedPreferences.edit().putString(OLD_DEVICE_TOKEN_PREF, newDeviceToken).apply();
    }

    private static void sendResult(EventListener<EnablePushNotificationResult> eventListener, Status status, String message) {
        if (eventListener != null) {
            eventListener.onEvent(new EnablePushNotificationResult(status, message));
        }
    }

    /**
     * Does nothing when no token is stored, meaning no registration succeeded or the token was
     * already removed. The preference read happens on the calling thread; only the DELETE is
     * queued.
     */
    public static void unregisterFromPush(String authToken, Context context) {
        String prefixedAuthToken = String.format("Bearer %s", authToken);
        String oldDeviceToken = getTokenFromSharedPreferences(context);
        if (oldDeviceToken == null) {
            return;
        }
        TaskRunner.runSerial(() -> deletePushRegistration(prefixedAuthToken, oldDeviceToken, context));
    }

    /**
     * Reads the stored token on the serial runner; if nothing is stored, the request carries null
     * as the old token.
     */
    private static void updateDeviceToken(Context context, String newDeviceToken) {
        try {
            String oldDeviceToken = getTokenFromSharedPreferences(context);
            LOGGER.info(format("[FCM] Got old token, OLD one: [%s] (NEW one: [%s]).", oldDeviceToken, newDeviceToken));
            UpdatePushRegistrationRequest request = new UpdatePushRegistrationRequest(oldDeviceToken, newDeviceToken);
            Response<UpdatePushRegistrationResponse> response = pushRegistrationAPI.update(request).execute();
            // The new token is stored once the update succeeds; failures are only logged.
            if (!response.isSuccessful()) {
                LOGGER.warn(format("[FCM] Error updating token registration for NEW token: [%s] (OLD one: [%s]). Message: %s", newDeviceToken, oldDeviceToken, getErrorMessage(response)));
            } else {
                saveTokenToSharedPreferences(context, newDeviceToken);
            }
        } catch (IOException e) {
            LOGGER.warn(format("[FCM] Error updating token registration for NEW token: [%s]. Message: %s", newDeviceToken, e.getMessage()));
        }
    }

    /**
     * Logs and queues the update, then returns before the PUT is sent.
     */
    static void updatePushRegistration(Context context, String newDeviceToken) {
        LOGGER.info(format("[FCM] Updating token registration, NEW one: [%s].", newDeviceToken));
        TaskRunner.runSerial(() -> updateDeviceToken(context, newDeviceToken));
    }

}
