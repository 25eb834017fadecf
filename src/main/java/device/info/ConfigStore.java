/*
 * Parses a JSON object stored as a string under a given key in a private preferences file.
 */
package device.info;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/** Reads the JSON configuration kept in its own preferences. */
public class ConfigStore {

    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        prefs = context.getSharedPreferences("device_config", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new instance, but every instance reads the same preferences file.
     */
    public static ConfigStore getInstance(Context context) {
        return new ConfigStore(context);
    }

    public JSONObject getJson(String key) {
        try {
            String json = prefs.getString(key, null);
            // A missing value, an empty string and malformed JSON all give null, so callers cannot
            // tell them apart.
            return StringUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (Throwable th) {
            return null;
        }
    }
}
