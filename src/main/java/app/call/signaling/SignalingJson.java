/*
 * Serializes call signaling messages into JSON strings. Each public builder fills a fresh
 * JSONObject with an "action" tag, call identifiers and a payload, then returns the object's text.
 * Private helpers hold the shared parts: buildCallObject and buildApplicationCallObject assemble
 * offer envelopes, and buildMediaOptions and buildRecordingOptions attach nested "media" and
 * "recording" objects. Every SDP is wrapped in a "description" object with "type" and "sdp" keys.
 * The only shared state is the static logger, so no call order is required. A JSONException is
 * logged and rethrown as an unchecked RuntimeException, so callers never receive a partial or null
 * string.
 */
package app.call.signaling;

import android.os.Build;

import com.brarotro.webrtc.sdk.api.application.DeclineType;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.impl.call.CallIdentifier;
import com.brarotro.webrtc.sdk.impl.call.Media;
import com.brarotro.webrtc.sdk.impl.call.MidLabel;

import java.util.Map;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Holds only static builders and has a private constructor, so it is never instantiated. Callers
 * pass in every value a message needs.
 */
public final class SignalingJson {
    /**
     * One logger serves every builder. Each catch block writes the JSONException message here
     * before wrapping and rethrowing it.
     */
    private static final Logger log = Logger.getLogger(SignalingJson.class.getName());

    private SignalingJson() {
    }

    /**
     * Builds an "application_call" offer from a bare callId. Unlike buildCallOffer it sends no
     * correlationId, and it always includes a media block. Media must therefore be non-null with
     * non-null audio and video parts; otherwise buildMediaOptions fails with a
     * NullPointerException, which this catch does not handle.
     */
    public static String buildApplicationCall(String callId, String destination, String offerSdp, Map<String, String> customData, Media media) {
        try {
            return buildApplicationCallObject(callId, destination, offerSdp, customData, media).toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            // Wrapping the exception keeps the public signature free of checked exceptions. The
            // failure surfaces as an unchecked exception instead of a missing message.
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller supplies the action, so one envelope serves several offer kinds. The customData
     * and recordingOptions arguments may be null, which simply leaves their keys out.
     */
    public static String buildCallOffer(String action, CallIdentifier callIdentifier, String destination, String offerSdp, Map<String, String> customData, RecordingOptions recordingOptions) {
        try {
            return buildCallObject(action, callIdentifier, destination, offerSdp, customData, recordingOptions).toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Reuses the generic envelope with customData forced to null, so a Viber offer never carries
     * "customData". It then adds "from" and a "viber" flag holding sendPush. Each put returns the
     * same object, which is what makes the chain work.
     */
    public static String buildViberOffer(String action, CallIdentifier callIdentifier, String destination, String offerSdp, String from, RecordingOptions recordingOptions, boolean sendPush) {
        try {
            JSONObject jsonCallObject = buildCallObject(action, callIdentifier, destination, offerSdp, null, recordingOptions)
                    .put("from", from)
                    .put("viber", sendPush);
            return jsonCallObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Assembles action, callId, correlationId, destination, optional customData, an offer
     * description and optional recording, in that order. The callIdentifier must be non-null
     * because both of its ids are read before any null checks. Both offer builders rely on this
     * method, so changing a key here changes both messages.
     */
    private static JSONObject buildCallObject(String action, CallIdentifier callIdentifier, String destination, String offerSdp, Map<String, String> customData, RecordingOptions recordingOptions) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("action", action);
        jsonObject.put("callId", callIdentifier.getCallId());
        jsonObject.put("correlationId", callIdentifier.getCorrelationId());
        jsonObject.put("destination", destination);

        // A null map leaves the "customData" key out entirely rather than sending an empty object.
        // A non-null map becomes a nested object with the same entries.
        if (customData != null) {
            JSONObject customDataJson = new JSONObject(customData);
            jsonObject.put("customData", customDataJson);
        }

        JSONObject description = new JSONObject();
        // The type is fixed to "offer" because this envelope only opens calls. Answers are built
        // separately by the accept builders.
        description.put("type", "offer");
        description.put("sdp", offerSdp);

        jsonObject.put("description", description);

        // The "recording" key appears only when options are given, so its absence means no
        // recording was requested.
        if (recordingOptions != null) {
            buildRecordingOptions(jsonObject, recordingOptions);
        }

        return jsonObject;
    }

    /**
     * Has the same shape as buildCallObject but uses a fixed action and no correlationId, and
     * media is mandatory rather than optional.
     */
    private static JSONObject buildApplicationCallObject(String callId, String destination, String offerSdp, Map<String, String> customData, Media media) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("action", "application_call");
        jsonObject.put("callId", callId);
        jsonObject.put("destination", destination);

        if (customData != null) {
            JSONObject customDataJson = new JSONObject(customData);
            jsonObject.put("customData", customDataJson);
        }

        JSONObject description = new JSONObject();
        description.put("type", "offer");
        description.put("sdp", offerSdp);

        jsonObject.put("description", description);
        // Media is added last. Any JSONException from it propagates to the catch in
        // buildApplicationCall.
        buildMediaOptions(jsonObject, media);
        return jsonObject;
    }

    /**
     * Builds a call decline object
     */
    public static String buildCallDecline(CallIdentifier callIdentifier) {
        try {
            JSONObject jsonObject = new JSONObject();

            // Decline shares the "call_response" action with buildCallAccept. Only "status" tells
            // the two apart, and a decline carries no description.
            jsonObject.put("action", "call_response");
            jsonObject.put("callId", callIdentifier.getCallId());
            jsonObject.put("correlationId", callIdentifier.getCorrelationId());
            jsonObject.put("status", "decline");

            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports the client platform: a "sdk" object with the platform type and version, and a
     * "device" object with the manufacturer, model and API level from Build.
     */
    public static String buildDeviceInfo() {
        try {
            // The top-level object and the "sdk" object start from parsed JSON literals, and the
            // remaining keys are added with put.
            JSONObject jsonObject = new JSONObject("{" +
                    "\"action\": \"device_info\"" +
                    "}");
            JSONObject sdk = new JSONObject("{" +
                    "\"type\": \"android\"" +
                    "}");
            // The reported SDK version is this literal string, so it changes only when this line
            // is edited.
            sdk.put("version", "1.12.9");
            JSONObject device = new JSONObject();
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            // SDK_INT is the integer API level, so "version" is a JSON number here, while the
            // "sdk" version is a string.
            device.put("version", Build.VERSION.SDK_INT);
            jsonObject.put("sdk", sdk);
            jsonObject.put("device", device);

            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * A hangup names only the callId and the reason; no correlationId is sent.
     */
    public static String buildHangup(String callId, String reason) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "hangup");
            jsonObject.put("callId", callId);
            jsonObject.put("reason", reason);

            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds an ICE candidate object
     */
    public static String buildIceCandidate(CallIdentifier callIdentifier, IceCandidate iceCandidate) {
        // Wraps one local ICE candidate. The candidate line comes from iceCandidate.sdp, and
        // sdpMid and sdpMLineIndex let the receiver match it to the right media section.
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "ice_candidate");
            jsonObject.put("callId", callIdentifier.getCallId());
            jsonObject.put("correlationId", callIdentifier.getCorrelationId());

            JSONObject ice = new JSONObject();
            ice.put("candidate", iceCandidate.sdp);
            ice.put("sdpMid", iceCandidate.sdpMid);
            // The sdpMLineIndex value is an int, so it is written as a JSON number.
            ice.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);

            jsonObject.put("ice", ice);
            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds an info object
     */
    public static String buildInfo(String infoType, Map<String, Object> customData, CallIdentifier callIdentifier) {
        // Wraps an application-defined payload under "content", with "type" naming it.
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "info");
            jsonObject.put("callId", callIdentifier.getCallId());
            jsonObject.put("correlationId", callIdentifier.getCorrelationId());
            jsonObject.put("type", infoType);
            // Unlike the offer builders, customData is not null-checked here before being wrapped.
            JSONObject content = new JSONObject(customData);
            jsonObject.put("content", content);

            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a call accept object
     */
    public static String buildCallAccept(CallIdentifier callIdentifier, String answerSdp) {
        // Accepts an incoming call with status "accept" and an answer description. The message
        // shape matches buildCallDecline apart from status and the added description.
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "call_response");
            jsonObject.put("callId", callIdentifier.getCallId());
            jsonObject.put("correlationId", callIdentifier.getCorrelationId());
            jsonObject.put("status", "accept");

            JSONObject description = new JSONObject();
            // The type is "answer" because this side responds to the remote offer.
            description.put("type", "answer");
            description.put("sdp", answerSdp);

            jsonObject.put("description", description);
            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Accepts an application call by callId alone, with no correlationId. Like
     * buildApplicationCall, it requires a media object whose audio and video parts are non-null.
     */
    public static String buildApplicationCallAccept(String callId, String answerSdp, Media media) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "application_call_accept");
            jsonObject.put("callId", callId);

            JSONObject description = new JSONObject();
            description.put("type", "answer");
            description.put("sdp", answerSdp);

            jsonObject.put("description", description);
            buildMediaOptions(jsonObject, media);

            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Declines an application call. The declineType is written through getType(), and
     * declineOnAllDevices is sent as a JSON boolean.
     */
    public static String buildApplicationCallDecline(String callId, DeclineType declineType, String reason, boolean declineOnAllDevices) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "application_call_decline");
            jsonObject.put("callId", callId);
            // The declineType must be non-null because getType() is called on it directly.
            jsonObject.put("declineType", declineType.getType());
            jsonObject.put("reason", reason);
            jsonObject.put("declineOnAllDevices", declineOnAllDevices);

            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the local mute state for a call as a boolean under "muted".
     */
    public static String buildMute(String callId, boolean mute) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "mute");
            jsonObject.put("callId", callId);
            jsonObject.put("muted", mute);

            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes "media": {"audio": {"muted": ...}, "video": {"camera": ...}}. Putting "media" again
     * replaces any earlier value on the same object.
     */
    private static void buildMediaOptions(JSONObject jsonObject, Media media) throws JSONException {
        JSONObject mediaObjectJson = new JSONObject();
        JSONObject audio = new JSONObject();
        audio.put("muted", media.getAudio().getMuted());
        JSONObject video = new JSONObject();
        video.put("camera", media.getVideo().getCamera());

        mediaObjectJson.put("audio", audio);
        mediaObjectJson.put("video", video);

        jsonObject.put("media", mediaObjectJson);
    }

    /**
     * Writes "recording": {"audio": bool, "video": bool}. It is used by both buildCallObject and
     * buildConferenceInvite.
     */
    private static void buildRecordingOptions(JSONObject jsonObject, RecordingOptions recordingOptions) throws JSONException {
        JSONObject recordingJson = new JSONObject();
        recordingJson.put("audio", recordingOptions.isAudio());
        recordingJson.put("video", recordingOptions.isVideo());

        jsonObject.put("recording", recordingJson);
    }

    /**
     * Invites an identity into a conference, optionally with recording. The object is created
     * outside the try and returned after it, so only the puts are guarded.
     */
    public static String buildConferenceInvite(String identity, String conferenceId, RecordingOptions recordingOptions) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "conference_invite");
            jsonObject.put("conferenceId", conferenceId);
            jsonObject.put("identity", identity);
            if (recordingOptions != null) {
                buildRecordingOptions(jsonObject, recordingOptions);
            }

        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    /**
     * Joins a conference with an offer. The initial muted flag is sent at the top level, not
     * inside a media block.
     */
    public static String buildJoinConference(String callId, String conferenceId, String offerSdp, boolean muted) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "join_conference");
            jsonObject.put("callId", callId);
            jsonObject.put("conferenceId", conferenceId);
            JSONObject description = new JSONObject();
            description.put("type", "offer");
            description.put("sdp", offerSdp);
            jsonObject.put("description", description);
            jsonObject.put("muted", muted);
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    /**
     * Leaves the conference tied to callId. No conferenceId is sent, so the receiver must resolve
     * it from the call.
     */
    public static String buildLeaveConference(String callId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "leave_conference");
            jsonObject.put("callId", callId);

        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    /**
     * Changes mute state inside a conference. Both callId and conferenceId identify the target.
     */
    public static String buildMuteConference(String callId, String conferenceId, boolean muted) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "mute_conference");
            jsonObject.put("callId", callId);
            jsonObject.put("conferenceId", conferenceId);
            jsonObject.put("muted", muted);

        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    /**
     * Starts a video conference. The conferenceId is optional and left out when null. The
     * description type comes from the WebRTC enum's canonicalForm, its lowercase name such as
     * "offer" or "answer", so this one path can carry either SDP role.
     */
    public static String buildStartVideoConference(String callId, String conferenceId, String offerSdp, SessionDescription.Type type) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "start_video_conference");
            jsonObject.put("callId", callId);
            if (conferenceId != null) {
                jsonObject.put("conferenceId", conferenceId);
            }
            JSONObject description = new JSONObject();
            description.put("type", type.canonicalForm());
            description.put("sdp", offerSdp);
            jsonObject.put("description", description);
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    /**
     * Publishes local video. The isConference flag chooses the action: true gives
     * "publish_video_conference" and false gives "publish_video_call". Each observable MidLabel
     * becomes a {"mid", "description"} entry in "labels". An empty array yields "labels": [],
     * while a null array throws a NullPointerException from the loop, which the catch does not
     * handle.
     */
    public static String buildPublishVideo(String callId, String offerSdp, MidLabel[] observableMidLabels, SessionDescription.Type type, boolean isConference) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", isConference ? "publish_video_conference" : "publish_video_call");
            jsonObject.put("callId", callId);
            JSONObject description = new JSONObject();
            description.put("type", type.canonicalForm());
            description.put("sdp", offerSdp);
            jsonObject.put("description", description);

            JSONArray labels = new JSONArray();
            for (MidLabel midLabel : observableMidLabels) {
                JSONObject label = new JSONObject();
                label.put("mid", midLabel.getMid());
                // Only the description's name is sent, not the description object itself.
                label.put("description", midLabel.getDescription().getName());
                labels.put(label);
            }
            jsonObject.put("labels", labels);
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    /**
     * Builds an ICE candidate object
     */
    public static String buildIceCandidateMessage(String callId, IceCandidate iceCandidate, String action, String type) {
        // A generic ICE candidate message. The caller picks the action and may add a "type" key,
        // and the message has only callId with no correlationId. This lets conference and video
        // flows reuse the candidate format.
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", action);
            jsonObject.put("callId", callId);
            if (type != null) {
                jsonObject.put("type", type);
            }

            JSONObject ice = new JSONObject();
            ice.put("candidate", iceCandidate.sdp);
            ice.put("sdpMid", iceCandidate.sdpMid);
            ice.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);

            jsonObject.put("ice", ice);
            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Signals the end of candidate gathering. It uses the same "ice_candidate" action as
     * buildIceCandidate, but the "ice" object holds only "completed": true, which is how the
     * receiver tells the two apart.
     */
    public static String buildIceCompleted(CallIdentifier callIdentifier) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "ice_candidate");
            jsonObject.put("callId", callIdentifier.getCallId());
            jsonObject.put("correlationId", callIdentifier.getCorrelationId());

            JSONObject ice = new JSONObject();
            ice.put("completed", true);

            jsonObject.put("ice", ice);
            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * The completion marker for callers of buildIceCandidateMessage: the same caller-chosen action
     * and optional type, with "ice" holding only "completed": true.
     */
    public static String buildIceCompletedMessage(String callId, String action, String type) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", action);
            jsonObject.put("callId", callId);
            if (type != null) {
                jsonObject.put("type", type);
            }

            JSONObject ice = new JSONObject();
            ice.put("completed", true);

            jsonObject.put("ice", ice);
            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends a DTMF digit and its duration as given. Only callId is taken from the identifier.
     */
    public static String buildDtmfInfo(CallIdentifier callIdentifier, String digit, int duration) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "dtmf_info");
            jsonObject.put("callId", callIdentifier.getCallId());
            jsonObject.put("digit", digit);
            jsonObject.put("duration", duration);
            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * A conference-specific publish. Unlike buildPublishVideo with isConference true, it always
     * includes conferenceId and takes the SDP type as a raw string instead of an enum, so any
     * string reaches "type" unchecked.
     */
    public static String buildPublishVideoConference(CallIdentifier callIdentifier, String conferenceId, String offerSdp, MidLabel[] observableMidLabels, String sendVideoSdpType) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "publish_video_conference");
            jsonObject.put("callId", callIdentifier.getCallId());
            jsonObject.put("conferenceId", conferenceId);
            JSONObject description = new JSONObject();
            description.put("type", sendVideoSdpType);
            description.put("sdp", offerSdp);
            jsonObject.put("description", description);

            JSONArray labels = new JSONArray();
            for (MidLabel midLabel : observableMidLabels) {
                JSONObject label = new JSONObject();
                label.put("mid", midLabel.getMid());
                label.put("description", midLabel.getDescription().getName());
                labels.put(label);
            }
            jsonObject.put("labels", labels);
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    /**
     * Stops publishing video. The flag chooses the action: true gives "unpublish_video_conference"
     * and false gives "unpublish_video_call".
     */
    public static String buildUnpublishVideo(String callId, boolean isConference) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", isConference ? "unpublish_video_conference" : "unpublish_video_call");
            jsonObject.put("callId", callId);

            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the same payload as buildUnpublishVideo(callId, true), but reads the callId from the
     * identifier. The correlationId is not used.
     */
    public static String buildUnpublishVideoConference(CallIdentifier callIdentifier) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "unpublish_video_conference");
            jsonObject.put("callId", callIdentifier.getCallId());

            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * Carries a renegotiated SDP for an existing call, identified by both ids. The type string is
     * passed through as given, so the caller decides whether it is an offer or an answer.
     */
    public static String buildUpdateCall(CallIdentifier callIdentifier, String sdpDescription, String type) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("action", "update_call");
            jsonObject.put("callId", callIdentifier.getCallId());
            jsonObject.put("correlationId", callIdentifier.getCorrelationId());
            JSONObject description = new JSONObject();
            description.put("type", type);
            description.put("sdp", sdpDescription);
            jsonObject.put("description", description);

            return jsonObject.toString();
        } catch (JSONException e) {
            log.error(String.format("Creating JSON object failed with error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }
}
