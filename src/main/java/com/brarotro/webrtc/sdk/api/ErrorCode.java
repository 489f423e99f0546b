/*
 * Defines the call and media error codes as shared public constants. Each constant is one instance
 * holding a numeric id, a symbolic name and a readable description. Callers read these values
 * through getters. The fluent setters change an instance in place and return it, so a setter
 * called on a constant changes that constant for every holder. The class overrides neither equals
 * nor hashCode, so two codes compare by reference, and a new code built with the same id is not
 * equal to the constant.
 */
package com.brarotro.webrtc.sdk.api;

/**
 * Represents the error code. Each code has an identifier, name and description.
 *
 */

public class ErrorCode {

    /**
     * The 57xx codes cover peer connection and DTMF failures. The stored name can differ from the
     * field name: INVALID_DTMF_TONE carries EC_DTMF_INVALID_TONE, so any match on getName must use
     * the stored string.
     */
    public static final ErrorCode NO_PEER_CONNECTION = new ErrorCode(5720, "EC_NO_PEER_CONNECTION", "Peer connection is not created.");
    public static final ErrorCode INVALID_DTMF_CONFIG_NO_AUDIO_TRACK = new ErrorCode(5721, "EC_INVALID_DTMF_CONFIG_NO_AUDIO_TRACK", "Invalid DTMF configuration (no audio track).");
    public static final ErrorCode DTMF_UNAVAILABLE = new ErrorCode(5722, "EC_DTMF_UNAVAILABLE", "DTMF function not available.");
    public static final ErrorCode INVALID_DTMF_TONE = new ErrorCode(5723, "EC_DTMF_INVALID_TONE", "Illegal DTMF tone sent. Allowed tones are digits 1-9, * and #.");
    /**
     * Ids are not listed in numeric order. 5805 comes before 5801 and 5806, so the 58xx group
     * spans this block and the next.
     */
    public static final ErrorCode ACTIVE_CALL_ON_INCOMING_CALL = new ErrorCode(5805, "EC_ACTIVE_CALL_ON_INCOMING_CALL", "Received incoming call while there was another active call.");

    /**
     * getName returns EC_USER_BUSY for this field. BUSY below has its own id, 10201, and a near
     * identical description, so the two are distinct codes.
     */
    public static final ErrorCode EC_VOICE_USER_BUSY = new ErrorCode(5801, "EC_USER_BUSY", "The end user is currently busy to receive the call.");
    public static final ErrorCode EC_CALL_TERMINATED = new ErrorCode(5806, "EC_CALL_TERMINATED", "Call terminated.");

    /**
     * EC_WEBRTC_ERROR stores EC_UNKNOWN_WEBRTC_ERROR as its name, another case where field and
     * name differ.
     */
    public static final ErrorCode EC_CONNECTION_ERROR = new ErrorCode(5990, "EC_CONNECTION_ERROR", "There has been a connection error.");
    public static final ErrorCode EC_WEBRTC_ERROR = new ErrorCode(5991, "EC_UNKNOWN_WEBRTC_ERROR", "There has been an unknown WebRTC error.");

    /**
     * Id 0 marks the absence of an error. The block that follows is grouped by hundreds: 100xx
     * covers how a call ended, 101xx camera and microphone access, 102xx the callee's response,
     * 103xx request and service failures, and 104xx the application URL.
     */
    public static final ErrorCode NO_ERROR = new ErrorCode(0, "NO_ERROR", "No Error.");
    public static final ErrorCode NORMAL_HANGUP = new ErrorCode(10000, "NORMAL_HANGUP", "The call ended due to a hangup initiated by the caller, callee, or API.");
    public static final ErrorCode ANSWERED_ELSEWHERE = new ErrorCode(10001, "ANSWERED_ELSEWHERE", "Another device answered the call.");
    public static final ErrorCode MACHINE_DETECTED = new ErrorCode(10002, "MACHINE_DETECTED", "A voice machine answered the call.");
    public static final ErrorCode HUMAN_DETECTED = new ErrorCode(10003, "HUMAN_DETECTED", "A person (not a voice machine) answered the call.");
    public static final ErrorCode DEVICE_FORBIDDEN = new ErrorCode(10100, "DEVICE_FORBIDDEN", "Permission to use camera and/or microphone was denied.");
    public static final ErrorCode DEVICE_NOT_FOUND = new ErrorCode(10101, "DEVICE_NOT_FOUND", "Camera and/or microphone not found.");
    public static final ErrorCode DEVICE_UNAVAILABLE = new ErrorCode(10102, "DEVICE_UNAVAILABLE", "Camera and/or microphone not available.");
    public static final ErrorCode MEDIA_ERROR = new ErrorCode(10103, "MEDIA_ERROR", "Media invalid or unavailable.");
    public static final ErrorCode NO_ANSWER = new ErrorCode(10200, "NO_ANSWER", "The end user received a call but didn\u2019t answer it.");
    public static final ErrorCode BUSY = new ErrorCode(10201, "BUSY", "The end user is currently busy to receive the voice call.");
    public static final ErrorCode CANCELLED = new ErrorCode(10202, "CANCELLED", "The end user canceled the call.");
    public static final ErrorCode REJECTED = new ErrorCode(10203, "REJECTED", "The destination cannot join the call at the moment.");
    public static final ErrorCode FORBIDDEN = new ErrorCode(10300, "FORBIDDEN", "The received request was rejected.");
    public static final ErrorCode INSUFFICIENT_FUNDS = new ErrorCode(10301, "INSUFFICIENT_FUNDS", "Insufficient funds to make a call.");
    public static final ErrorCode UNAUTHENTICATED = new ErrorCode(10302, "UNAUTHENTICATED", "The request requires user authentication on the operator\u2019s end.");
    public static final ErrorCode DESTINATION_NOT_FOUND = new ErrorCode(10303, "DESTINATION_NOT_FOUND", "The server has definitive information that the user does not exist.");
    public static final ErrorCode DESTINATION_UNAVAILABLE = new ErrorCode(10304, "DESTINATION_UNAVAILABLE", "The destination is currently out of service.");
    public static final ErrorCode INVALID_DESTINATION = new ErrorCode(10305, "INVALID_DESTINATION", "The specified destination is invalid.");
    public static final ErrorCode INVALID_REQUEST = new ErrorCode(10306, "INVALID_REQUEST", "The format of the request is invalid.");
    public static final ErrorCode REQUEST_TIMEOUT = new ErrorCode(10307, "REQUEST_TIMEOUT", "There was no coverage for a specific destination, or the end user could not be reached in time for the call.");
    public static final ErrorCode NETWORK_ERROR = new ErrorCode(10308, "NETWORK_ERROR", "There has been a network connection error.");
    public static final ErrorCode SERVICE_UNAVAILABLE = new ErrorCode(10309, "SERVICE_UNAVAILABLE", "Service currently unavailable.");
    public static final ErrorCode UNKNOWN = new ErrorCode(10310, "UNKNOWN", "The call has ended due to an unknown reason.");
    public static final ErrorCode FEATURE_UNAVAILABLE = new ErrorCode(10311, "FEATURE_UNAVAILABLE", "The requested feature is not enabled.");
    public static final ErrorCode URL_NOT_FOUND = new ErrorCode(10400, "URL_NOT_FOUND", "The specified application URL does not exist or cannot be found.");
    public static final ErrorCode URL_UNREACHABLE = new ErrorCode(10401, "URL_UNREACHABLE", "The specified application URL is unreachable.");
    public static final ErrorCode INVALID_RESPONSE = new ErrorCode(10402, "INVALID_RESPONSE", "Specified application returned response with invalid format.");

    /**
     * Error code identifier (numeric).
     */
    private int id;

    /**
     * Error code name (symbolic).
     */
    private String name;

    /**
     * Error code description.
     */
    private String description;

    /**
     * Stores the three values as given, with no checks. Null strings, negative ids and ids already
     * used by a constant are all accepted.
     */
    public ErrorCode(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }


    /**
     * The description
     *
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * The id
     *
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * The name
     *
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * Description
     *
     * @param description The description
     * @return ErrorCode instance
     */
    public ErrorCode setDescription(String description) {
        // Each setter assigns its field on this same instance and returns it, so calls can chain.
        // For example, new ErrorCode(0, null, null).setId(10310).setName("UNKNOWN") has id 10310
        // and name UNKNOWN, but it is still a different object from the UNKNOWN constant.
        this.description = description;
        return this;
    }

    /**
     * Id
     *
     * @param id The id
     * @return ErrorCode instance
     */
    public ErrorCode setId(int id) {
        this.id = id;
        return this;
    }

    /**
     * Name
     *
     * @param name The name
     * @return ErrorCode instance
     */
    public ErrorCode setName(String name) {
        // Like the other setters, this changes what getName returns for every reference to this
        // instance.
        this.name = name;
        return this;
    }

}
