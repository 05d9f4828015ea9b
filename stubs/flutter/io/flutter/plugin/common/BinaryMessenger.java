package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's binary messenger: it keeps each channel's handler, and send plays the
 * Dart side's call of a channel method.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        // An unhandled channel throws NullPointerException here; Flutter replies empty.
        handlers.get(channel).onMethodCall(call, result);
    }
}
