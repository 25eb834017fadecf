// Stand-in for Flutter's engine embedding (io.flutter.*), which no package registry serves.
// Written for this project: only the members FlutterTrustSafePlugin calls.
package io.flutter.plugin.common;

import java.util.Map;

/** A method call from the engine: its name and its arguments (a Map, or null). */
public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there are no arguments or no such key. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
