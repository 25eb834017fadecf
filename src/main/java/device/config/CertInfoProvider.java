package device.config;

import android.content.Context;
import android.content.SharedPreferences;

/** Gives the certificate information kept in its own preferences, "empty" when there is none. */
public class CertInfoProvider {

    private final SharedPreferences prefs;

    private CertInfoProvider(Context context) {
        prefs = context.getSharedPreferences("device_cert_info", Context.MODE_PRIVATE);
    }

    public static CertInfoProvider getInstance(Context context) {
        return new CertInfoProvider(context);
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
