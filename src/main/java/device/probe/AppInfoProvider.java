/*
 * Reports the host app's name, version, package, signature hash, install and update times, and
 * launcher label as text. Package info is fetched once with signatures and cached in the shared
 * instance until init clears it. Each getter returns "empty" for a missing value and "exception"
 * when the lookup throws.
 */
package device.probe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import device.info.StringUtils;

/** Reads the host application's name, version, signature and install times. */
public class AppInfoProvider {

    public static final AppInfoProvider INSTANCE = new AppInfoProvider();

    /**
     * Guarded by the instance lock; both info and init use it.
     */
    private PackageInfo packageInfo;

    /**
     * Loaded lazily on first use, so a failed lookup is retried on the next call rather than
     * cached.
     */
    private synchronized PackageInfo info(Context context) throws Exception {
        if (packageInfo == null) {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        }
        return packageInfo;
    }

    /** Forgets the cached package info so the next calls read it again. */
    public synchronized void init() {
        packageInfo = null;
    }

    private static String orEmpty(String value) {
        return StringUtils.isEmpty(value) ? "empty" : value;
    }

    public String getAppName(Context context) {
        try {
            // The label comes from the application entry, unlike getAppLabel, which uses the
            // launcher activity.
            return orEmpty(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getAppVersion(Context context) {
        try {
            return orEmpty(info(context).versionName);
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getAppPackage(Context context) {
        try {
            return orEmpty(context.getPackageName());
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getAppSignature(Context context) {
        try {
            // Only the first signature is hashed; an app with no signatures throws here and yields
            // "exception".
            return orEmpty(StringUtils.computeHash(info(context).signatures[0].toCharsString()));
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getInstallTime(Context context) {
        try {
            // Milliseconds since the epoch as a decimal string; these two getters skip orEmpty
            // because a long is never empty.
            return "" + info(context).firstInstallTime;
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getUpdateTime(Context context) {
        try {
            return "" + info(context).lastUpdateTime;
        } catch (Throwable th) {
            return "exception";
        }
    }

    /** Label of the launcher activity. */
    public String getAppLabel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
            // No launcher intent gives "empty"; if the intent resolves to no activity, the null
            // result throws and gives "exception".
            return intent == null ? "empty" : orEmpty(String.valueOf(pm.resolveActivity(intent, 0).loadLabel(pm)));
        } catch (Throwable th) {
            return "exception";
        }
    }
}
