package device.config;

import android.content.Context;

/** Gives the tag configuration kept in its own preferences, "empty" when there is none. */
public class TagConfigProvider extends StoredValue {

    private TagConfigProvider(Context context) {
        super(context, "device_tag_config", "config");
    }

    public static TagConfigProvider getInstance(Context context) {
        return new TagConfigProvider(context);
    }

    public String getConfig() {
        return read(false);
    }
}
