package device.config;

import android.content.Context;

/** Gives the session information kept in its own preferences, "empty" when there is none. */
public class SessionInfoProvider extends StoredValue {

    private SessionInfoProvider(Context context) {
        super(context, "device_session_info", "info");
    }

    public static SessionInfoProvider getInstance(Context context) {
        return new SessionInfoProvider(context);
    }

    /** Returns the stored info, removing it when clear is true. */
    public String getInfo(boolean clear) {
        return read(clear);
    }
}
