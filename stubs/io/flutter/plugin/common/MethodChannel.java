// Stand-in for Flutter's engine embedding (io.flutter.*), which no package registry serves.
// Written for this project: only the members FlutterTrustSafePlugin calls.
package io.flutter.plugin.common;

/** A named channel between the engine and a plugin. */
public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Hands the handler for calls from the engine to the messenger under this channel's name;
     * null removes it.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    /** Hands a call to the engine's side through the messenger. */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, method, arguments);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one method call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
