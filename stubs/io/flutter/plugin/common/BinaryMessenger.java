// Stand-in for the Flutter engine's BinaryMessenger (the engine can't be had here): carries method
// calls by channel name, with no codec in between.
package io.flutter.plugin.common;

/**
 * Flutter's BinaryMessenger carries ByteBuffer messages to a BinaryMessageHandler, not MethodCall
 * objects.
 */
public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
