package device.config;

import android.content.Context;
import android.content.SharedPreferences;

import device.info.StringUtils;

/** A value that a provider keeps under one key in its own preferences, "empty" when there is none. */
abstract class StoredValue {

    private final SharedPreferences prefs;
    private final String key;

    StoredValue(Context context, String name, String key) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.key = key;
    }

    /** Returns the stored value, removing it when clear is true. */
    String read(boolean clear) {
        String value = prefs.getString(key, null);
        if (clear) {
            prefs.edit().remove(key).apply();
        }
        return StringUtils.isEmpty(value) ? "empty" : value;
    }
}
