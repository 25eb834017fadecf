// Stand-in for the token SDK's bridge (not served), written for this project.
package com.datavisor.vangogh.bridge;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the bridge's process-wide key/value store. */
public class storage {

    private static final Map<String, String> values = new HashMap<>();

    public static synchronized String globalGet(String key) {
        return values.get(key);
    }

    public static synchronized void globalPut(String key, String value) {
        values.put(key, value);
    }
}
