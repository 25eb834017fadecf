package device.config;

import android.content.Context;
import android.content.SharedPreferences;

/** Gives the profile information kept in its own preferences, "empty" when there is none. */
public class ProfileInfoProvider {

    private final SharedPreferences prefs;

    private ProfileInfoProvider(Context context) {
        prefs = context.getSharedPreferences("device_profile_info", Context.MODE_PRIVATE);
    }

    public static ProfileInfoProvider getInstance(Context context) {
        return new ProfileInfoProvider(context);
    }

    /** Returns the stored info, removing it when clear is true. */
    public String getInfo(boolean clear) {
        String info = prefs.getString("info", null);
        if (clear) {
            prefs.edit().remove("info").apply();
        }
        return info == null || info.length() == 0 ? "empty" : info;
    }
}
