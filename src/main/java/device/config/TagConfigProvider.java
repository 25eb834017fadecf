package device.config;

import android.content.Context;
import android.content.SharedPreferences;

/** Gives the tag configuration kept in its own preferences, "empty" when there is none. */
public class TagConfigProvider {

    private final SharedPreferences prefs;

    private TagConfigProvider(Context context) {
        prefs = context.getSharedPreferences("device_tag_config", Context.MODE_PRIVATE);
    }

    public static TagConfigProvider getInstance(Context context) {
        return new TagConfigProvider(context);
    }

    public String getConfig() {
        String config = prefs.getString("config", null);
        return config == null || config.length() == 0 ? "empty" : config;
    }
}
