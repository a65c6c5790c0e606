// Stand-in for the Flutter engine (it can't be had here): keeps the handler of each channel for
// whoever plays the Dart side, and hands what the app sends to Dart to `dart`, which that side sets.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterEngine implements BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public MethodChannel.MethodCallHandler dart;

    /**
     * Returns the engine itself, whereas Flutter returns its DartExecutor.
     */
    public BinaryMessenger getDartExecutor() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        // A null handler throws NullPointerException here, since ConcurrentHashMap rejects null
        // values; Flutter treats a null handler as removing the channel's handler.
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        if (dart != null) {
            // Calls the hook at once on the caller's thread, unlike Flutter, which encodes the
            // call and delivers it to the Dart isolate asynchronously.
            dart.onMethodCall(call, null);
        }
    }
}
