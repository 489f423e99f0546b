/*
 * Represents a conference invite received by push that waits up to 30 seconds for an answer. The
 * constructor starts a timer that posts ConferenceInviteExpiredEvent and calls the listener's
 * onExpired unless accept or decline cancels it first. Accepting builds a DefaultConference from
 * the stored token, ids, users and recording options and announces it on the event bus; declining
 * only posts a decline event.
 */
package com.brarotro.webrtc.sdk.impl.call;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.conference.Conference;
import com.brarotro.webrtc.sdk.api.conference.ConferenceInvite;
import com.brarotro.webrtc.sdk.api.conference.ConferenceRequest;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import conferenceevents.ConferenceInviteAcceptedEvent;
import conferenceevents.ConferenceInviteDeclinedEvent;
import conferenceevents.ConferenceInviteExpiredEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DefaultConferenceInvite implements ConferenceInvite {

    /**
     * Delay before the expiry task fires; 30,000 ms is 30 seconds.
     */
    public static final int INVITE_EXPIRATION_TIME_IN_MILLIS = 30_000;
    private final Gateway gateway;
    private final EventBus eventBus;
    private final Context context;
    private final String conferenceId;
    private final String token;
    private final String callId;
    private final ConferenceUser currentUser;
    private final ConferenceUser caller;
    private final Timer inviteExpirationTimer = new Timer();
    private final RecordingOptions recordingOptions;
    private ConferenceInviteEventListener conferenceInviteEventListener;

    public DefaultConferenceInvite(Gateway gateway, EventBus eventBus, Context context, String conferenceId, String token, String callId, ConferenceUser currentUser, ConferenceUser caller, ConferenceInviteEventListener conferenceInviteEventListener, RecordingOptions recordingOptions) {
        this.gateway = gateway;
        this.eventBus = eventBus;
        this.context = context;
        this.conferenceId = conferenceId;
        this.token = token;
        this.callId = callId;
        this.currentUser = currentUser;
        this.caller = caller;
        this.conferenceInviteEventListener = conferenceInviteEventListener;
        this.recordingOptions = recordingOptions;
        inviteExpirationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs once; cancelling the Timer inside it ends the timer's thread
                // instead of leaving it idle.
                inviteExpirationTimer.cancel();
                eventBus.post(new ConferenceInviteExpiredEvent());
                // Reads the field, not the constructor argument, so a listener swapped in with
                // setEventListener is the one told of expiry.
                DefaultConferenceInvite.this.conferenceInviteEventListener.onExpired();
            }
        }, INVITE_EXPIRATION_TIME_IN_MILLIS);
    }

    /**
     * Both accept overloads end here; cancelling first stops the expiry task from firing after an
     * accept.
     */
    private Conference acceptConferenceInvite(ConferenceOptions conferenceOptions, ConferenceEventListener conferenceEventListener) {

        inviteExpirationTimer.cancel();

        // The user starts muted exactly when the options turn audio off.
        currentUser.setMuted(!conferenceOptions.isAudio());
        ConferenceRequest conferenceRequest = new ConferenceRequest(context, conferenceId, token, conferenceEventListener);

        DefaultConference conference = new DefaultConference(
                gateway,
                eventBus,
                conferenceRequest,
                callId,
                conferenceOptions,
                currentUser,
                recordingOptions
        );

        // The conference is announced together with the request's token and is also returned to
        // the caller.
        eventBus.post(new ConferenceInviteAcceptedEvent(conference, conferenceRequest.getToken()));
        return conference;
    }

    @Override
    public Conference accept(ConferenceEventListener conferenceEventListener) {
        return acceptConferenceInvite(ConferenceOptions.builder().build(), conferenceEventListener);
    }

    @Override
    public Conference accept(ConferenceEventListener conferenceEventListener, ConferenceOptions conferenceOptions) {
        return acceptConferenceInvite(conferenceOptions, conferenceEventListener);
    }

    @Override
    public ConferenceUser caller() {
        return caller;
    }

    @Override
    public void decline() {
        // Declining cancels expiry so onExpired is not called for an invite already answered.
        inviteExpirationTimer.cancel();
        eventBus.post(new ConferenceInviteDeclinedEvent());
    }

    @Override
    public String id() {
        return conferenceId;
    }

    @Override
    public RecordingOptions recordingOptions() {
        return recordingOptions;
    }

    @Override
    public void setEventListener(ConferenceInviteEventListener conferenceInviteEventListener) {
        this.conferenceInviteEventListener = conferenceInviteEventListener;
    }
}
