package device.config;

import android.content.Context;

/** Gives the certificate information kept in its own preferences, "empty" when there is none. */
public class CertInfoProvider extends StoredValue {

    private CertInfoProvider(Context context) {
        super(context, "device_cert_info", "info");
    }

    public static CertInfoProvider getInstance(Context context) {
        return new CertInfoProvider(context);
    }

    /** Returns the stored info, removing it when clear is true. */
    public String getInfo(boolean clear) {
        return read(clear);
    }
}
