/*
 * Reads and writes keys in one private preferences file, opening it on every call.
 */
package device.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Static access to the collector's own preferences. */
public class PrefsStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes in the background, but a getString right after already sees the new value
        // in memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // Returns -1 when the key is missing; a stored non-long value makes getLong throw.
        return prefs(context).getLong(key, -1L);
    }

    public static String getDetail(Context context, String key) {
        // Reads through getAll so a value of any stored type comes back as text; for example, a
        // long 5 gives "5" where getString would throw.
        Object value = prefs(context).getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }
}
