/*
 * Decodes JSON signaling messages that arrive on a WebSocket and turns them into typed call,
 * conference, video and connection events on an EventBus. onTextMessage hands the raw text to
 * handleMessage, which reads the "event" field and either builds the event in place or delegates
 * to parse. Shared helpers such as parseEndpoint, parseParticipant and parseSessionDescription
 * turn nested JSON objects into SDK types. If any step throws, the whole message is dropped with a
 * log line, and no partial event is posted. On the close side, onDisconnected and the retry
 * callbacks share the reconnecting flag and a single retry policy.
 */
package app.call.signaling;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.application.Audio;
import com.brarotro.webrtc.sdk.api.application.Endpoint;
import com.brarotro.webrtc.sdk.api.application.Participant;
import com.brarotro.webrtc.sdk.api.application.ParticipantMedia;
import com.brarotro.webrtc.sdk.api.application.ParticipantState;
import com.brarotro.webrtc.sdk.api.application.PhoneEndpoint;
import com.brarotro.webrtc.sdk.api.application.SipEndpoint;
import com.brarotro.webrtc.sdk.api.application.ViberEndpoint;
import com.brarotro.webrtc.sdk.api.application.WebrtcEndpoint;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantJoiningEvent;
import com.brarotro.webrtc.sdk.api.event.application.ParticipantLeftEvent;
import com.brarotro.webrtc.sdk.impl.call.ParticipantStream;
import com.brarotro.webrtc.sdk.impl.call.RemoteStream;
import com.brarotro.webrtc.sdk.impl.call.VideoType;
import com.brarotro.webrtc.sdk.impl.event.RTCConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCDisconnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCReconnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCReconnectingEvent;
import com.brarotro.webrtc.sdk.impl.gateway.BrarotroGateway;

import application.ApplicationCallEvent;
import application.JoinVideoCallErrorEvent;
import application.JoinedApplicationConferenceEvent;
import application.JoinedVideoCallEvent;
import application.LeftApplicationConferenceErrorEvent;
import application.ParticipantMediaChangedEvent;
import application.PublishVideoCallErrorEvent;
import application.PublishedVideoCallEvent;
import application.RTCParticipantStartedTalkingEvent;
import application.RTCParticipantStoppedTalkingEvent;
import application.SubscribedVideoEvent;
import application.UnpublishedVideoCallEvent;
import application.UpdatedVideoEvent;

import events.CallAcceptedEvent;
import events.CallEvent;
import events.CallResponseEvent;
import events.HangupEvent;
import events.InfoEvent;
import events.RingingEvent;
import events.TrickleIceEvent;
import events.UpdatedCallEvent;
import events.UpdatingCallEvent;

import conference.JoinVideoConferenceErrorEvent;
import conference.JoinedConferenceEvent;
import conference.JoinedVideoConferenceEvent;
import conference.LeftConferenceErrorEvent;
import conference.PublishVideoConferenceErrorEvent;
import conference.PublishedVideoConferenceEvent;
import conference.RTCUserJoinedEvent;
import conference.RTCUserLeftEvent;
import conference.RTCUserMutedEvent;
import conference.RTCUserUnmutedEvent;
import conference.SubscribeVideoConferenceErrorEvent;
import conference.SubscribedVideoConferenceEvent;
import conference.UnpublishedVideoConferenceEvent;
import conference.UpdatedVideoConferenceEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFrame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import caller.CallerInfo;
import model.IceServer;

import util.webrtc.JsonUtils;
import util.webrtc.RetryExecutor;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns each text message from the socket into an event passed to eventSink.post. It also reacts to
 * socket closes by either starting a reconnect cycle or reporting a disconnect.
 */
public class GatewaySocketListener extends WebSocketAdapter {

    /**
     * Logger shared by all instances; message text, socket closes and reconnect errors are all
     * written here.
     */
    private static final Logger LOG = Logger.getLogger(GatewaySocketListener.class.getName());

    /**
     * Target of reconnect attempts made from reconnectGateway during a retry cycle.
     */
    private final BrarotroGateway gateway;
    /**
     * Every decoded message and connection state change is published here; nothing is returned to
     * the socket.
     */
    private final EventBus eventSink;
    /**
     * Built once and reused for every reconnect cycle; onDisconnected replaces its success and
     * failure actions each time a cycle starts.
     */
    private final RetryExecutor retryPolicy;
    /**
     * True from the start of a reconnect cycle until its success or failure action runs. While it
     * is set, further socket closes are only logged, so overlapping closes cannot start a second
     * cycle or post a second reconnecting event. Atomic because it is read in the socket callback
     * and cleared in the retry callbacks.
     */
    private final AtomicBoolean reconnecting = new AtomicBoolean(false);

    public GatewaySocketListener(BrarotroGateway gateway, EventBus eventSink) {
        this.gateway = gateway;
        this.eventSink = eventSink;
        // Exponential backoff starting at 500 ms, with each delay capped at 2000 ms, for up to 15
        // attempts of reconnectGateway.
        this.retryPolicy = RetryExecutor.builder()
                .backoff(RetryExecutor.BackoffType.EXPONENTIAL)
                .initialDelay(500L)
                .maxDelay(2000L)
                .maxAttempts(15)
                .build();
    }

    /**
     * Receives the "media" object, not the whole message, so it reads media.audio. A flag is left
     * null when its key is absent, so "not reported" stays distinct from false. For example,
     * {"audio":{"muted":true}} gives muted=true and deaf=null. The "audio" object itself is
     * required.
     */
    private ParticipantMediaChangedEvent parseMediaChange(JSONObject endpointJson, JSONObject jsonObject) throws JSONException {
        JSONObject audio = jsonObject.getJSONObject("audio");
        Boolean muted = audio.has("muted") ? audio.getBoolean("muted") : null;
        Boolean deaf = audio.has("deaf") ? audio.getBoolean("deaf") : null;
        Endpoint endpoint = parseEndpoint(endpointJson);
        return new ParticipantMediaChangedEvent(endpoint, muted, deaf);
    }

    /**
     * The "caller" object and its identity are required, and a missing one throws JSONException.
     * displayName becomes null when absent.
     */
    private CallerInfo parseCaller(JSONObject jsonObject) throws JSONException {
        final String callerIdentity = jsonObject.getJSONObject("caller").getString("identity");
        final String callerDisplayName = jsonObject.getJSONObject("caller").optString("displayName", null);

        return new CallerInfo(callerIdentity, callerDisplayName);
    }

    /**
     * Chooses the endpoint class from the required "type" field. Any value other than WEBRTC,
     * VIBER or PHONE, including SIP or an unknown type, falls through to a SIP endpoint that needs
     * "username". A type of "FOO" without a username therefore throws and drops the message.
     */
    private Endpoint parseEndpoint(JSONObject endpointJson) throws JSONException {
        final String type = endpointJson.getString("type");

        switch (type) {
            case "WEBRTC":
                // Only WEBRTC endpoints carry a display name, and it is optional.
                return new WebrtcEndpoint(endpointJson.getString("identity"), endpointJson.optString("displayName", null));
            case "VIBER":
                return new ViberEndpoint(endpointJson.getString("phoneNumber"));
            case "PHONE":
                return new PhoneEndpoint(endpointJson.getString("phoneNumber"));
            default:
                return new SipEndpoint(endpointJson.getString("username"));
        }
    }

    /**
     * The "recording" object is required and throws if missing. Inside it, audio and video default
     * to false, so {"recording":{}} yields both off. joined_conference catches this failure, but a
     * "call" message lets it propagate and is dropped.
     */
    private RecordingOptions parseRecordingOptions(JSONObject jsonObject) throws JSONException {
        JSONObject recordingJson = jsonObject.getJSONObject("recording");

        boolean audio = recordingJson.optBoolean("audio", false);
        boolean video = recordingJson.optBoolean("video", false);
        return RecordingOptions.builder()
                .audio(audio)
                .video(video)
                .build();
    }

    /**
     * Reads the required description.sdp. The caller picks the type: OFFER where the gateway
     * proposes media (incoming calls, call updates, subscriptions), ANSWER where it replies to a
     * local offer (call responses, publishes, conference joins).
     */
    private SessionDescription parseSessionDescription(JSONObject jsonObject, SessionDescription.Type type) throws JSONException {
        String sdp = jsonObject.getJSONObject("description").getString("sdp");

        return new SessionDescription(type, sdp);
    }

    /**
     * Single dispatch point for every text frame. The message must parse as a JSON object with an
     * "event" string. Events with no case here, including heartbeats, are ignored without posting
     * anything.
     */
    private void handleMessage(String text) throws JSONException {
        final JSONObject jsonObject = new JSONObject(text);

        // Runs before dispatch, so a message is logged even when its later parsing fails. A
        // message without "event" already throws here, and is neither logged nor dispatched.
        logReceivedMessage(jsonObject, text);

        final String event = jsonObject.getString("event");
        switch (event) {
            // A trickle_ice message yields either a single candidate or an end-of-candidates
            // marker; see parseIceCandidate.
            case "trickle_ice":
                eventSink.post(parseIceCandidate(jsonObject));
                break;
            case "participant_started_talking":
                eventSink.post(new RTCParticipantStartedTalkingEvent(parseEndpoint(jsonObject.getJSONObject("endpoint"))));
                break;
            case "participant_stopped_talking":
                eventSink.post(new RTCParticipantStoppedTalkingEvent(parseEndpoint(jsonObject.getJSONObject("endpoint"))));
                break;
            // Endpoint and media are required top-level objects. Only the audio flags inside media
            // are read.
            case "participant_media_changed":
                JSONObject endpoint = jsonObject.getJSONObject("endpoint");
                JSONObject media = jsonObject.getJSONObject("media");
                eventSink.post(parseMediaChange(endpoint, media));
                break;
            case "call":
            case "ringing":
            case "call_response":
            case "hangup":
            // Every event listed in this group must also have a case in parse. Otherwise parse
            // returns null, and that null is passed to eventSink.post.
            case "participant_joined":
            case "participant_joining":
            case "participant_left":
            case "updating_call":
            case "updated_call":
            case "call_accepted":
            case "registered":
            case "registration_failed":
                // Events in this group carry no extra handling here. Their payloads are decoded by
                // parse, which returns the matching event object.
                eventSink.post(parse(event, jsonObject));
                break;
            case "join_video_call_error":
                // Error statuses from the gateway are turned into ErrorCode with id -1 because
                // only name and description are read. Of all the cases, only hangup (in parse)
                // reads a numeric id from the message.
                JSONObject error = jsonObject.getJSONObject("status");
                ErrorCode errorCode = new ErrorCode(-1, error.getString("name"), error.getString("description"));
                eventSink.post(new JoinVideoCallErrorEvent(errorCode));
                break;
            case "joined_video_call":
                eventSink.post(new JoinedVideoCallEvent());
                break;
            case "publish_video_call_error":
                JSONObject publishVideoCallErrorStatus = jsonObject.getJSONObject("status");
                ErrorCode publishVideoCallErrorCode = new ErrorCode(-1, publishVideoCallErrorStatus.getString("name"), publishVideoCallErrorStatus.getString("description"));
                eventSink.post(new PublishVideoCallErrorEvent(publishVideoCallErrorCode));
                break;
            case "subscribed_video":
                // Stream map keyed by stream id. The SDP in these messages is the gateway's offer,
                // which the client must answer.
                Map<String, ParticipantStream> webrtcStreams = parseWebrtcStreams(jsonObject.getJSONObject("streams"));
                eventSink.post(new SubscribedVideoEvent(webrtcStreams, parseSessionDescription(jsonObject, SessionDescription.Type.OFFER)));
                break;
            case "updated_video":
                Map<String, ParticipantStream> newWebrtcStreams = parseWebrtcStreams(jsonObject.getJSONObject("streams"));
                eventSink.post(new UpdatedVideoEvent(newWebrtcStreams, parseSessionDescription(jsonObject, SessionDescription.Type.OFFER)));
                break;
            case "unpublished_video_call":
                eventSink.post(new UnpublishedVideoCallEvent());
                break;
            case "published_video_call":
                eventSink.post(new PublishedVideoCallEvent(parseSessionDescription(jsonObject, SessionDescription.Type.ANSWER)));
                break;
            case "joined_video_conference":
                eventSink.post(new JoinedVideoConferenceEvent());
                break;
            case "join_video_conference_error":
                JSONObject errorStatus = jsonObject.getJSONObject("status");
                ErrorCode errorCodeConf = new ErrorCode(-1, errorStatus.getString("name"), errorStatus.getString("description"));
                eventSink.post(new JoinVideoConferenceErrorEvent(errorCodeConf));
                break;
            case "joined_application_conference":
                // Each participant goes through parseParticipant, so a single malformed entry
                // throws and drops the whole join message rather than posting a shorter list.
                JSONArray participants = jsonObject.getJSONArray("participants");
                List<Participant> list = new ArrayList<>();

                for (int i = 0; i < participants.length(); i++) {
                    Participant participant = parseParticipant(participants.getJSONObject(i));
                    list.add(participant);
                }
                // The conference "id" is required; "name" may be absent and becomes null.
                eventSink.post(new JoinedApplicationConferenceEvent(jsonObject.getString("id"), jsonObject.optString("name", null), list));
                break;
            case "joined_conference":
                JSONArray users = jsonObject.getJSONArray("users");
                // Starts from default options so that a missing or malformed "recording" object
                // still lets the join event be posted. Only the recording part is tolerant; a
                // missing "users" array, read just before, still aborts the message.
                RecordingOptions recordingOptions = RecordingOptions.builder().build();

                try {
                    recordingOptions = parseRecordingOptions(jsonObject);
                } catch (Exception ignored) {
                    LOG.info("[SOCKET] Getting recording options failed and exception ignored.");
                }

                List<ConferenceUser> conferenceUsers = new ArrayList<>();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject userJson = users.getJSONObject(i);
                    // Per user, identity is required, displayName may be null, and muted defaults
                    // to false when absent.
                    ConferenceUser conferenceUser = new ConferenceUser(userJson.getString("identity"), userJson.optString("displayName", null), userJson.optBoolean("muted", false));
                    conferenceUsers.add(conferenceUser);
                }

                eventSink.post(new JoinedConferenceEvent(conferenceUsers, recordingOptions, parseSessionDescription(jsonObject, SessionDescription.Type.ANSWER)));
                break;
            case "left_conference":
                // The resulting event carries an error code built from the status, in the same way
                // as the other error cases.
                JSONObject statusLeftConf = jsonObject.getJSONObject("status");
                ErrorCode errorCodeLeftConf = new ErrorCode(-1, statusLeftConf.getString("name"), statusLeftConf.getString("description"));
                eventSink.post(new LeftConferenceErrorEvent(errorCodeLeftConf));
                break;
            case "left_application_conference":
                JSONObject statusLeftAppConf = jsonObject.getJSONObject("status");
                ErrorCode errorCodeLeftAppConf = new ErrorCode(-1, statusLeftAppConf.getString("name"), statusLeftAppConf.getString("description"));
                eventSink.post(new LeftApplicationConferenceErrorEvent(errorCodeLeftAppConf));
                break;
            case "published_video_conference":
                eventSink.post(new PublishedVideoConferenceEvent(parseSessionDescription(jsonObject, SessionDescription.Type.ANSWER)));
                break;
            case "publish_video_conference_error":
                JSONObject statusPublishVideo = jsonObject.getJSONObject("status");
                ErrorCode errorCodePublishVideo = new ErrorCode(-1, statusPublishVideo.getString("name"), statusPublishVideo.getString("description"));
                eventSink.post(new PublishVideoConferenceErrorEvent(errorCodePublishVideo));
                break;
            case "unpublished_video_conference":
                eventSink.post(new UnpublishedVideoConferenceEvent());
                break;
            case "subscribed_video_conference":
                // Conference streams map to ConferenceUser owners rather than Participant objects;
                // see parseRemoteStreams.
                Map<String, RemoteStream> streams = parseRemoteStreams(jsonObject.getJSONObject("streams"));
                eventSink.post(new SubscribedVideoConferenceEvent(streams, parseSessionDescription(jsonObject, SessionDescription.Type.OFFER)));
                break;
            case "subscribe_video_conference_error":
                JSONObject conferenceError = jsonObject.getJSONObject("status");
                ErrorCode errorCodeSubscribe = new ErrorCode(-1, conferenceError.getString("name"), conferenceError.getString("description"));
                eventSink.post(new SubscribeVideoConferenceErrorEvent(errorCodeSubscribe));
                break;
            case "updated_video_conference":
                Map<String, RemoteStream> remoteStreams = parseRemoteStreams(jsonObject.getJSONObject("streams"));
                eventSink.post(new UpdatedVideoConferenceEvent(remoteStreams, parseSessionDescription(jsonObject, SessionDescription.Type.OFFER)));
                break;
            case "user_muted":
                // In user_muted, user_unmuted and user_left the identity is required and sits at
                // the top level of the message.
                eventSink.post(new RTCUserMutedEvent(jsonObject.getString("identity")));
                break;
            case "user_unmuted":
                eventSink.post(new RTCUserUnmutedEvent(jsonObject.getString("identity")));
                break;
            case "user_joined":
                final JSONObject userObj = jsonObject.getJSONObject("user");
                // Unlike the other user events, identity here is optional and may reach
                // ConferenceUser as null. The user data is nested under "user".
                final ConferenceUser user = new ConferenceUser(userObj.optString("identity", null),
                        userObj.optString("displayName", null),
                        userObj.optBoolean("muted", false));
                eventSink.post(new RTCUserJoinedEvent(user));
                break;
            case "user_left":
                eventSink.post(new RTCUserLeftEvent(jsonObject.getString("identity")));
                break;
            case "info":
                // "content" is a JSON string rather than a nested object, and it is passed to
                // JsonUtils for conversion into a map.
                String type = jsonObject.getString("type"); // required
                Map<String, Object> content = JsonUtils.parseObjectMap(jsonObject.optString("content", null));
                eventSink.post(new InfoEvent(type, content));
                break;
            case "application_call":
                // The fields differ from the "call" case in parse: no callId or recording options,
                // and the application id is added. The caller is split into identity and display
                // name for the event.
                SessionDescription sdp = parseSessionDescription(jsonObject, SessionDescription.Type.OFFER);
                CallerInfo caller = parseCaller(jsonObject);
                final String correlationId = jsonObject.optString("correlationId", null);
                // customData also arrives as a JSON string and is turned into a string map by
                // JsonUtils.
                final Map<String, String> customData = JsonUtils.parseStringMap(
                        jsonObject.optString("customData", null)
                );
                final String applicationId = jsonObject.optString("applicationId", null);
                eventSink.post(new ApplicationCallEvent(correlationId, caller.getIdentity(), caller.getDisplayName(), applicationId, sdp, customData));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the event for the group delegated from handleMessage, keyed by the same event name. A
     * required field that is missing throws JSONException, which propagates to onTextMessage.
     */
    private Object parse(String event, JSONObject jsonObject) throws JSONException {
        // Only call_response assigns and reads this flag.
        boolean isEarlyMedia;

        switch (event) {
            case "call":
                final CallerInfo caller = parseCaller(jsonObject);
                final String callId = jsonObject.getString("callId");
                final String correlationId = jsonObject.optString("correlationId", null);
                final SessionDescription sdp = parseSessionDescription(jsonObject, SessionDescription.Type.OFFER);
                // The video flag comes from the offer SDP itself, not from a separate field; see
                // hasVideoTrack.
                final boolean withVideoMedia = hasVideoTrack(jsonObject);
                final RecordingOptions recordingOptions = parseRecordingOptions(jsonObject);
                final Map<String, String> customData = JsonUtils.parseStringMap(
                        jsonObject.optString("customData", null)
                );
                // callId is required, while correlationId may be null. Recording options are
                // required here; a missing "recording" object drops the incoming call.
                return new CallEvent(callId, correlationId, caller, sdp, withVideoMedia, recordingOptions, customData);
            case "call_response":
                // isEarlyMedia is required and must be a boolean.
                isEarlyMedia = jsonObject.getBoolean("isEarlyMedia");
                return new CallResponseEvent(parseSessionDescription(jsonObject, SessionDescription.Type.ANSWER), isEarlyMedia);
            case "call_accepted":
                return new CallAcceptedEvent();
            case "ringing":
                return new RingingEvent();
            case "hangup":
                JSONObject status = jsonObject.getJSONObject("status");
                // The only status in the listener whose numeric id comes from the message; id,
                // name and description are all required.
                return new HangupEvent(new ErrorCode(status.getInt("id"), status.getString("name"), status.getString("description")));
            case "participant_joined":
                return new ParticipantJoinedEvent(parseParticipant(jsonObject.getJSONObject("participant")));
            case "participant_joining":
                return new ParticipantJoiningEvent(parseParticipant(jsonObject.getJSONObject("participant")));
            case "participant_left":
                return new ParticipantLeftEvent(parseParticipant(jsonObject.getJSONObject("participant")));
            case "registered":
                // A successful registration carries the session parameters: identity, ICE servers,
                // API URL and log level, all required.
                return new RTCConnectedEvent(jsonObject.getString("identity"),
                        parseIceServers(jsonObject.getJSONArray("iceServers")),
                        jsonObject.getString("apiUrl"),
                        jsonObject.getString("logLevel"));
            case "registration_failed":
                // A failed registration is reported as a disconnect with a fixed reason, not as
                // its own event type.
                return new RTCDisconnectedEvent("Registration failed.");
            case "updating_call":
                return new UpdatingCallEvent(parseSessionDescription(jsonObject, SessionDescription.Type.OFFER));
            case "updated_call":
                return new UpdatedCallEvent();
            default:
                return null;
        }
    }

    /**
     * Plain substring test over the whole SDP. Any "m=video" media line makes it true, even one
     * that is inactive; for example "m=audio 9 ...\r\nm=video 9 ..." gives true. It reads
     * description.sdp a second time, independently of parseSessionDescription.
     */
    private boolean hasVideoTrack(JSONObject jsonObject) throws JSONException {
        return jsonObject.getJSONObject("description").getString("sdp").contains("m=video");
    }

    /**
     * Runs as the retry policy's failure action. Clearing the flag lets a later close start a new
     * cycle. The reason posted is the one from the close frame that started this cycle, captured
     * by the lambda in onDisconnected.
     */
    private void handleReconnectFailure(WebSocketFrame reason) {
        reconnecting.set(false);
        eventSink.post(new RTCDisconnectedEvent(reason.getCloseReason()));
    }

    /**
     * Runs as the retry policy's success action. It clears the flag so that the next close is
     * handled afresh.
     */
    private void handleReconnected() {
        reconnecting.set(false);
        eventSink.post(new RTCReconnectedEvent());
    }

    /**
     * Heartbeat messages are left out so they do not flood the log. Every other message is logged
     * in full.
     */
    private void logReceivedMessage(JSONObject jsonObject, String text) throws JSONException {
        if (!jsonObject.getString("event").equals("heartbeat")) {
            LOG.info(String.format("[PORTUNUS] Received message: %s", text));
        }
    }

    /**
     * The state string must match a ParticipantState constant name exactly, or valueOf throws
     * IllegalArgumentException. media.audio.muted, media.audio.deaf and the endpoint are all
     * required here, unlike in parseMediaChange.
     */
    private Participant parseParticipant(JSONObject participantJson) throws JSONException {
        ParticipantState state = ParticipantState.valueOf(participantJson.getString("state"));

        JSONObject audioJson = participantJson.getJSONObject("media").getJSONObject("audio");
        Audio audio = new Audio(audioJson.getBoolean("muted"), audioJson.getBoolean("deaf"));
        ParticipantMedia media = new ParticipantMedia(audio);

        JSONObject endpointJson = participantJson.getJSONObject("endpoint");
        Endpoint endpoint = parseEndpoint(endpointJson);

        return new Participant(state, media, endpoint);
    }

    /**
     * Each key of "streams" is a stream id, and its value names a participant identity and a video
     * type. For example, {"s1":{"participant":"user-1","type":T}} maps "s1" to a stream owned by a
     * WEBRTC participant "user-1". T must be a VideoType constant name. An empty object gives an
     * empty map.
     */
    private Map<String, ParticipantStream> parseWebrtcStreams(JSONObject streamsJson) throws JSONException {
        Map<String, ParticipantStream> webrtcStreams = new HashMap<>();
        Iterator<String> webrtcKeys = streamsJson.keys();

        while (webrtcKeys.hasNext()) {
            String webrtcStreamId = webrtcKeys.next();
            JSONObject webrtcStream = streamsJson.getJSONObject(webrtcStreamId);
            String webrtcParticipant = webrtcStream.getString("participant");
            String videoType = webrtcStream.getString("type");
            // The owner is built from its identity alone, with no state, media or display name.
            Participant participant = new Participant(new WebrtcEndpoint(webrtcParticipant));
            webrtcStreams.put(webrtcStreamId, new ParticipantStream(webrtcStreamId, participant, VideoType.valueOf(videoType)));
        }

        return webrtcStreams;
    }

    /**
     * Same shape as parseWebrtcStreams, but the owner sits under "user" and becomes a
     * ConferenceUser holding only that identity.
     */
    private Map<String, RemoteStream> parseRemoteStreams(JSONObject streamsJson) throws JSONException {
        Map<String, RemoteStream> remoteStreams = new HashMap<>();
        Iterator<String> remoteStreamsKeys = streamsJson.keys();

        while (remoteStreamsKeys.hasNext()) {
            String remoteStreamId = remoteStreamsKeys.next();
            JSONObject remoteStreamJson = streamsJson.getJSONObject(remoteStreamId);
            String participant = remoteStreamJson.getString("user");
            String videoType = remoteStreamJson.getString("type");
            remoteStreams.put(remoteStreamId, new RemoteStream(remoteStreamId, new ConferenceUser(participant), VideoType.valueOf(videoType)));
        }

        return remoteStreams;
    }

    /**
     * A message with completed=true marks the end of candidate gathering and carries no candidate.
     * Otherwise sdpMid, sdpMLineIndex and candidate are all required. If completed is false or
     * absent, the message is treated as a candidate.
     */
    private TrickleIceEvent parseIceCandidate(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("completed") && jsonObject.getBoolean("completed")) {
            return new TrickleIceEvent();
        }

        String sdpMid = jsonObject.getString("sdpMid");
        int sdpMLineIndex = jsonObject.getInt("sdpMLineIndex");
        String sdp = jsonObject.getString("candidate");
        IceCandidate iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex, sdp);
        return new TrickleIceEvent(iceCandidate);
    }

    /**
     * Every field is optional and null when absent, so an entry {} still yields an IceServer.
     * "urls" is read as a single string.
     */
    private List<IceServer> parseIceServers(JSONArray iceServersJson) throws JSONException {
        List<IceServer> iceServers = new ArrayList<>();

        for (int i = 0; i < iceServersJson.length(); i++) {
            JSONObject iceServerJson = iceServersJson.getJSONObject(i);
            String url = iceServerJson.has("urls") ? iceServerJson.getString("urls") : null;
            String username = iceServerJson.has("username") ? iceServerJson.getString("username") : null;
            String credential = iceServerJson.has("credential") ? iceServerJson.getString("credential") : null;
            iceServers.add(new IceServer(url, username, credential));
        }

        return iceServers;
    }

    /**
     * Wraps any reconnect failure in an unchecked exception so that the failure leaves the task
     * given to retryPolicy.execute after being logged.
     */
    private void reconnectGateway() {
        try {
            gateway.reconnect();
        } catch (Exception e) {
            LOG.warn(String.format("Reconnection error: %s", e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onTextMessage(WebSocket webSocket, String text) {
        try {
            handleMessage(text);
        } catch (Exception e) {
            LOG.error(String.format("Handle message error: %s", e.getMessage()));
        }
    }

    @Override
    public void onConnected(WebSocket webSocket, Map<String, List<String>> headers) {
        LOG.info("[SOCKET] Opened.");
    }

    @Override
    public void onDisconnected(WebSocket webSocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        LOG.warn(String.format("[SOCKET] Closed with code: [%s] and reason: [%s]", clientCloseFrame.getCloseCode(), clientCloseFrame.getCloseReason()));

        // A close that arrives while a reconnect cycle is running is only logged. The running
        // cycle still decides the outcome.
        if (reconnecting.get()) {
            return;
        }

        // Close codes below 4000 trigger a reconnection attempt; others disconnect.
        if (clientCloseFrame.getCloseCode() < 4000) {
            // The flag is set before the retry actions are wired and the cycle starts, so a close
            // raised by a reconnect attempt returns early above.
            reconnecting.set(true);
            eventSink.post(new RTCReconnectingEvent());
            retryPolicy.setFailureAction(() -> handleReconnectFailure(clientCloseFrame));
            retryPolicy.setSuccessAction(this::handleReconnected);
            retryPolicy.execute(this::reconnectGateway);
        } else {
            eventSink.post(new RTCDisconnectedEvent(clientCloseFrame.getCloseReason()));
        }
    }

    @Override
    public void onCloseFrame(WebSocket webSocket, WebSocketFrame closeFrame) {
        webSocket.disconnect();
    }
}
