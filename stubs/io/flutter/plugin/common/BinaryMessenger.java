// Stand-in for Flutter's BinaryMessenger: no Dart runs here, so it keeps each channel's handler and
// delivers to it the calls that the Dart side would send, with the caller's Result.
package io.flutter.plugin.common;

import java.util.HashMap;

/**
 * Flutter's BinaryMessenger is an interface that carries encoded bytes; this class passes
 * MethodCall objects unencoded.
 */
public class BinaryMessenger {
    private final HashMap<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    // A channel with no handler answers not implemented, as Flutter does for a missing plugin.
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(call, result);
    }
}
