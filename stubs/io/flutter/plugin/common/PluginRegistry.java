// Stand-in for Flutter's engine embedding (io.flutter.*), which no package registry serves.
// Written for this project: only the members FlutterTrustSafePlugin calls.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {

    /** What the older host hands a plugin in registerWith. */
    interface Registrar {
        BinaryMessenger messenger();

        Context context();
    }
}
