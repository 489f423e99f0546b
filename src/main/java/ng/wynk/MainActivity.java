/*
 * Connects the Flutter Dart side to a WebRTC calling SDK inside one Android activity. Dart first
 * saves a token, and a callee for outgoing calls, through the method channel, and these are stored
 * in fields. Listening on the outgoing event channel then places a call with those values, while
 * listening on the incoming channel registers for calls with the token. SDK call events become
 * short status strings that go back to Dart through sinks that hop onto the main thread. Control
 * methods act on whichever call object was stored last, so a call must exist before they are used.
 */
package ng.wynk;

import android.os.Handler;
import android.os.Looper;

import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.IncomingCall;
import com.brarotro.webrtc.sdk.api.call.OutgoingCall;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallErrorEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallUpdatedEvent;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;
import com.brarotro.webrtc.sdk.api.exception.IllegalStatusException;
import com.brarotro.webrtc.sdk.api.exception.MissingPermissionsException;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.Map;

import logging.Logger;

/**
 * Bridges three Dart channels to the Brarotro RTC SDK: "DataChannel" stores the caller data and
 * runs call controls, "CallChannel" places an outgoing call, and "IncomingCallChannel" waits for
 * incoming calls.
 */
public class MainActivity extends FlutterActivity {

    /**
     * Set in onListen and nulled in onCancel, so any SDK callback that fires after Dart cancels is
     * dropped by sendResult.
     */
    private EventChannel.EventSink callResultSink;
    private EventChannel.EventSink incomingResultSink;
    /**
     * Null until the first outgoing call is placed, and hangUpCall and enableSpeakerCall
     * dereference it without a check.
     */
    OutgoingCall outgoingCall;
    /**
     * Replaced on every incoming call, so the controls act on the most recent one, and it is null
     * before any call arrives.
     */
    IncomingCall incomingCall;
    /**
     * Both start empty and are read only when a stream is listened to, so Dart must save its data
     * before it subscribes.
     */
    String calleeId = "";
    String myToken = "";

    /**
     * Reposts each event onto the main looper, because Flutter event sinks must be used on the
     * platform thread, and this lets code on any thread push events.
     */
    private static class CallResultSink implements EventChannel.EventSink {
        private final Handler handler;
        private EventChannel.EventSink delegate;

        CallResultSink(final EventChannel.EventSink delegate) {
            this.delegate = delegate;
            this.handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Does nothing, so the native side never closes the stream and only Dart's cancel ends it.
         */
        @Override
        public void endOfStream() {

        }

        @Override
        public void error(final String code, final String message, final Object details) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.error(code, message, details);
                }
            });
        }

        @Override
        public void success(final Object o) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.success(o);
                }
            });
        }
    }

    /**
     * Only the two save methods reply through result. The control methods run their action without
     * answering.
     */
    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        // This is a separate if, so after saving, the else-if chain below is still tested but
        // matches nothing. For example {"callee":"u42","myToken":"t1"} is echoed back and then
        // sets calleeId to "u42" and myToken to "t1". Both keys must be present, or toString
        // throws after the reply has already gone out.
        if(call.method.equals("SaveCallerData")) {
            Map map = (Map) call.arguments;
            result.success(map);
            calleeId = map.get("callee").toString();
            myToken = map.get("myToken").toString();
        }

        // The receiving side needs only the token, which registerForActiveConnection uses, so
        // calleeId keeps whatever value it had.
        if(call.method.equals("SaveReceiverData")) {
            Map map = (Map) call.arguments;
            result.success(map);
            myToken = map.get("myToken").toString();
        }
        else if(call.method.equals("HangUpCall")) {
            hangUpCall();
        }
        else if(call.method.equals("HangUpReceive")) {
            hangUpIncomingCall();
        }
        else if(call.method.equals("Accept")) {
            acceptCall();
        }
        else if(call.method.equals("SpeakerCall")) {
            enableSpeakerCall();
        }
        else if(call.method.equals("SpeakerReceive")) {
            enableSpeakerIncomingCall();
        }
    }

    /**
     * This works only after onIncomingCall has stored a call. Until then incomingCall is null.
     */
    public void acceptCall() {
        incomingCall.accept();
    }

    public void hangUpCall() {
        outgoingCall.hangup();
    }

    public void hangUpIncomingCall() {
        incomingCall.hangup();
    }

    public void enableSpeakerCall() {
        outgoingCall.speakerphone(true);
    }

    public void enableSpeakerIncomingCall() {
        incomingCall.speakerphone(true);
    }

    /**
     * Drops the event when Dart has cancelled the stream, which leaves its sink null.
     */
    private static void sendResult(EventChannel.EventSink sink, Object event) {
        if (sink != null) {
            sink.success(event);
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        GeneratedPluginRegistrant.registerWith(engine);

        // The channel names here must match the names the Dart code uses.
        MethodChannel dataChannel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "DataChannel");
        // This is where the method call links up to the method to run
        dataChannel.setMethodCallHandler(this::handleMethodCall);


        EventChannel callChannel = new EventChannel(engine.getDartExecutor().getBinaryMessenger(), "CallChannel");
        callChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, final EventChannel.EventSink eventSink) {
                // The raw sink is wrapped so that SDK callbacks post their events to the main
                // thread.
                MainActivity.this.callResultSink = new CallResultSink(eventSink);

                // Each SDK event is turned into a fixed string that Dart matches on, such as
                // "Ringing", "Answered", "Ended" or "Update".
                CallEventListener listener = new CallEventListener() {
                    @Override
                    public void onRinging(CallRingingEvent event) {
                        Logger.log("WebRTC", "Call is ringing on Alice's device!");
                        sendResult(callResultSink, "Ringing");
                    }
                    @Override
                    public void onEarlyMedia(CallEarlyMediaEvent event) {
                        sendResult(callResultSink, "Ringback tone received!");
                        Logger.log("WebRTC", "Ringback tone received!");
                    }
                    @Override
                    public void onEstablished(CallEstablishedEvent event) {
                        Logger.log("WebRTC", "Alice answered call!");
                        sendResult(callResultSink, "Answered");
                    }
                    @Override
                    public void onHangup(CallHangupEvent event) {
                        sendResult(callResultSink, "Ended");
                        // The error code is written only to the log, and Dart just gets "Ended".
                        Logger.log("WebRTC", "Call is done! Status: " + event.getErrorCode().toString());
                    }
                    @Override
                    public void onError(CallErrorEvent event) {
                        Logger.log("WebRTC", "Oops, something went very wrong! Message: " + event.getReason().toString());
                        // The reason goes only to the log, and Dart receives the bare message
                        // prefix.
                        sendResult(callResultSink, "Oops, something went very wrong! Message: ");
                    }

                    @Override
                    public void onUpdated(CallUpdatedEvent event) {
                        sendResult(callResultSink, "Update");
                        Logger.log("WebRTC", "Update");
                    }
                };

                // calleeId and myToken are read at listen time. Listening before SaveCallerData
                // places the call with empty strings.
                CallRequest callRequest = new CallRequest(
                        myToken,
                        getApplicationContext(),
                        calleeId,
                        listener
                );

                try {
                    outgoingCall = BrarotroRTC.call(callRequest);
                } catch (MissingPermissionsException | IllegalStatusException exception) {
                    // On failure the error text is sent to the sink, and outgoingCall keeps its
                    // previous value.
                    exception.printStackTrace();
                    // The field was just assigned, so it is non-null here. The exception text is
                    // appended to the same prefix that onError uses.
                    callResultSink.success("Oops, something went very wrong! Message: " + exception.getMessage());
                    return;
                }

                // The same listener is set on the returned call as well as being passed in the
                // request.
                outgoingCall.setEventListener(listener);
                // Sent only after BrarotroRTC.call returned without throwing.
                callResultSink.success("Calling");
            }

            @Override
            public void onCancel(Object o) {
                // Clearing the field stops both listeners from sending, because every send goes
                // through sendResult.
                callResultSink = null;
            }
        });

        EventChannel incomingCallChannel = new EventChannel(engine.getDartExecutor().getBinaryMessenger(), "IncomingCallChannel");

        incomingCallChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, final EventChannel.EventSink eventSink) {
                // Each listen replaces the previous sink, and the listeners below read the field
                // at event time.
                MainActivity.this.incomingResultSink = new CallResultSink(eventSink);
                CallEventListener listener = new CallEventListener() {
                    // Ringing is not forwarded on the incoming side, so Dart learns of the call
                    // only through the "Incoming call from" event.
                    @Override
                    public void onRinging(CallRingingEvent event) {

                    }
                    @Override
                    public void onEarlyMedia(CallEarlyMediaEvent event) {
                        sendResult(incomingResultSink, "Ringback tone received!");
                    }
                    @Override
                    public void onEstablished(CallEstablishedEvent event) {
                        sendResult(incomingResultSink, "Answered");
                    }
                    @Override
                    public void onHangup(CallHangupEvent event) {
                        sendResult(incomingResultSink, "Ended");
                    }

                    @Override
                    public void onUpdated(CallUpdatedEvent event) {
                        sendResult(incomingResultSink, "Update");
                    }

                    @Override
                    public void onError(CallErrorEvent event) {
                        // Unlike the outgoing listener, this one sends the reason text to Dart.
                        sendResult(incomingResultSink, "Oops, something went very wrong! Message: " + event.getReason().toString());
                    }
                };

                IncomingCallEventListener callListener = new IncomingCallEventListener() {
                    @Override
                    public void onIncomingCall(IncomingCallEvent event) {
                        // Every new incoming call overwrites the field and shares the single
                        // status listener created above.
                        incomingCall = event.getIncomingCall();
                        incomingCall.setEventListener(listener);
                        // The caller's identity is appended so Dart can show who is calling.
                        sendResult(incomingResultSink, "Incoming call from " + incomingCall.source().getIdentity());
                    }
                };

                // Registration runs again on each listen with the token current at that moment, so
                // SaveReceiverData must come first.
                BrarotroRTC.registerForActiveConnection(
                        myToken,
                        getApplicationContext(),
                        callListener);
            }

            @Override
            public void onCancel(Object o) {
                incomingResultSink = null;
            }
        });

        // The superclass setup runs after all channels and handlers are in place.
        super.configureFlutterEngine(engine);
    }
}
