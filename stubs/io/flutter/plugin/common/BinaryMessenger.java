// Stand-in for Flutter's BinaryMessenger: holds the channel handlers by name and lets the
// Dart side (a test or example) call them directly, on the calling thread.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();

    /** Sends a method call on the named channel; returns what the handler passed to success, or null without a reply. */
    public Object invokeMethod(String channel, String method, Object arguments) {
        Object[] reply = new Object[1];
        methodHandlers.get(channel).onMethodCall(new MethodCall(method, arguments), result -> reply[0] = result);
        return reply[0];
    }

    /** Listens on the named event channel; the handler's events go to the given sink. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        streamHandlers.get(channel).onListen(arguments, sink);
    }

    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
