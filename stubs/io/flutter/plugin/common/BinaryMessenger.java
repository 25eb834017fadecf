// Stand-in for Flutter's engine embedding (io.flutter.*), which no package registry serves.
// Written for this project: only the members FlutterTrustSafePlugin calls.
package io.flutter.plugin.common;

/**
 * The engine's side of the channels: a method call a plugin invokes arrives here, and the engine
 * routes each call on a channel to the handler kept under that channel's name.
 */
public interface BinaryMessenger {

    void send(String channel, String method, Object arguments);

    /** Keeps handler for calls on channel; null removes the one kept there. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
