package device.config;

import android.content.Context;

/** Gives the profile information kept in its own preferences, "empty" when there is none. */
public class ProfileInfoProvider extends StoredValue {

    private ProfileInfoProvider(Context context) {
        super(context, "device_profile_info", "info");
    }

    public static ProfileInfoProvider getInstance(Context context) {
        return new ProfileInfoProvider(context);
    }

    /** Returns the stored info, removing it when clear is true. */
    public String getInfo(boolean clear) {
        return read(clear);
    }
}
