package device.config;

import android.content.Context;

/** Gives the cache configuration kept in its own preferences, "empty" when there is none. */
public class CacheConfigProvider extends StoredValue {

    private CacheConfigProvider(Context context) {
        super(context, "device_cache_config", "config");
    }

    public static CacheConfigProvider getInstance(Context context) {
        return new CacheConfigProvider(context);
    }

    public String getConfig() {
        return read(false);
    }
}
