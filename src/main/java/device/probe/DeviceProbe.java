/*
 * Reads one device property per method for the collector and returns it as text. Most methods wrap
 * their read in a try, so a missing service gives "exception" instead of stopping the caller.
 * "empty" marks an absent value, and "no_permission" comes from a permission check made before the
 * read. getOsVersion, getDeviceDetail, getBootId, getSimSlot, getCpuBasePath and isInvalidSerial
 * have no try. Many methods ignore their Context.
 */
package device.probe;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import device.info.StringUtils;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/** Reads single device properties for the collector, as text or "empty"/"exception"/"no_permission". */
public class DeviceProbe {

    /**
     * Stateless shared instance.
     */
    public static final DeviceProbe INSTANCE = new DeviceProbe();

    public static boolean isPermissionDenied(Context context, String permission) {
        // A null context counts as not denied, so the caller goes on to the read and its own try
        // handles the failure.
        return context != null && context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    private static String orEmpty(String value) {
        return StringUtils.isEmpty(value) ? "empty" : value;
    }

    private static Locale locale(Context context) {
        // The primary locale of the current resource configuration, which can differ from the JVM
        // default.
        return context.getResources().getConfiguration().locale;
    }

    public String getMacByInterface(Context context, String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            // An unknown interface name and an interface without a hardware address both give
            // "empty".
            if (address == null) {
                return "empty";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // Upper-case pairs separated by colons; for example, bytes 0x0a and 0x1b give
                // "0A:1B". An empty array yields "" and so "empty".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
            }
            return orEmpty(sb.toString());
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getTimeZone(Context context) {
        try {
            return orEmpty(TimeZone.getDefault().getID());
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getLanguage(Context context) {
        try {
            return orEmpty(locale(context).getLanguage());
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getCountry(Context context) {
        try {
            return orEmpty(locale(context).getCountry());
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getOsVersion(Context context) {
        return "" + Build.VERSION.SDK_INT;
    }

    public String getRamInfo(Context context) {
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            // Available and total memory in bytes, as "avail/total".
            return info.availMem + "/" + info.totalMem;
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getBatteryLevel(Context context) {
        try {
            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent == null) {
                return "empty";
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Missing extras give "empty". Integer division truncates; for example, level 45 of
            // scale 50 gives "90".
            return level < 0 || scale <= 0 ? "empty" : "" + (level * 100 / scale);
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getStorageInfo(Context context) {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free and total bytes of external storage, as "free/total".
            return statFs.getAvailableBytes() + "/" + statFs.getTotalBytes();
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getBluetoothName(Context context) {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), "bluetooth_name"));
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getCpuInfo(Context context) {
        try {
            // Supported ABIs in the platform's order, joined with commas, for example
            // "arm64-v8a,armeabi-v7a".
            return orEmpty(TextUtils.join(",", Build.SUPPORTED_ABIS));
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getWifiBssid(Context context) {
        if (isPermissionDenied(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "no_permission";
        }
        try {
            String bssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
            // Null, empty and the two placeholder addresses all become "empty".
            return StringUtils.isValidValue(bssid) ? bssid : "empty";
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getDisplayRotation(Context context) {
        try {
            // The rotation constant of the default display, one of 0 to 3.
            return "" + ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        } catch (Throwable th) {
            return "exception";
        }
    }

    /** Slot index of the default data subscription, -1 when unknown. */
    public int getSimSlot(Context context) {
        // Not wrapped in a try; gives -1 when there is no default data subscription.
        return SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
    }

    public String getSimOperator(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getBootId(Context context) {
        // readSysValue returns null on any read failure, which shows up here as "empty".
        return orEmpty(StringUtils.readSysValue("/proc/sys/kernel/random/boot_id"));
    }

    public String getCpuBasePath() {
        String path = "/sys/block/mmcblk0/device/";
        // Returns the directory with its trailing slash only when its cid file exists; otherwise
        // null.
        return new File(path + "cid").exists() ? path : null;
    }

    public boolean isInvalidSerial(String serial) {
        // Rejects empty input, "unknown" and "null" in any case, and all-zero strings such as
        // "0000".
        return StringUtils.isEmpty(serial) || serial.equalsIgnoreCase("unknown") || serial.equalsIgnoreCase("null")
                || serial.matches("0+");
    }

    public String getBtState(Context context) {
        if (isPermissionDenied(context, Manifest.permission.BLUETOOTH)) {
            return "no_permission";
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth gives "empty"; otherwise the adapter's state constant as
            // a number.
            return adapter == null ? "empty" : "" + adapter.getState();
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getCarrierName(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getNetworkOperatorName());
        } catch (Throwable th) {
            return "exception";
        }
    }

    /** First IPv4 address of any interface other than loopback. */
    public String getNetIp(Context context) {
        try {
            // Interfaces and addresses are scanned in enumeration order, and the first
            // non-loopback IPv4 address wins. If the enumeration is null, the list call throws and
            // the result is "exception".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
            return "empty";
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getUsbState(Context context) {
        try {
            Intent intent = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
            // Reads the sticky USB state broadcast; "1" when connected, "0" otherwise, "empty"
            // when none was sent.
            return intent == null ? "empty" : intent.getBooleanExtra("connected", false) ? "1" : "0";
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getSensorCount(Context context) {
        try {
            // Number of sensors of every type.
            return "" + ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getSensorList(Sensor.TYPE_ALL).size();
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getDeviceDetail(Context context) {
        // The build fingerprint; not wrapped in a try.
        return orEmpty(Build.FINGERPRINT);
    }

    public String getAdbStatus(Context context) {
        try {
            // Falls back to 0 when the setting is absent.
            return "" + Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        } catch (Throwable th) {
            return "exception";
        }
    }
}
