package device.config;

import android.content.Context;
import android.content.SharedPreferences;

/** Gives the cache configuration kept in its own preferences, "empty" when there is none. */
public class CacheConfigProvider {

    private final SharedPreferences prefs;

    private CacheConfigProvider(Context context) {
        prefs = context.getSharedPreferences("device_cache_config", Context.MODE_PRIVATE);
    }

    public static CacheConfigProvider getInstance(Context context) {
        return new CacheConfigProvider(context);
    }

    public String getConfig() {
        String config = prefs.getString("config", null);
        return config == null || config.length() == 0 ? "empty" : config;
    }
}
