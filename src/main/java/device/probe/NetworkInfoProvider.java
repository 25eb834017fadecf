/*
 * Reads Wi-Fi and network details through the Wi-Fi and connectivity services, as text. Each
 * getter first checks its permission and returns "no_permission" if it is denied, then "exception"
 * if the read throws. Integer addresses from the Wi-Fi service are turned into dotted text by one
 * shared helper.
 */
package device.probe;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/** Reads the Wi-Fi MAC, IP, gateway and DNS addresses and the active network type. */
public class NetworkInfoProvider {

    public static final NetworkInfoProvider INSTANCE = new NetworkInfoProvider();

    private static String ip(int address) {
        return address == 0 ? "empty" : (address & 0xff) + "." + (address >> 8 & 0xff) + "."
                + (address >> 16 & 0xff) + "." + (address >> 24 & 0xff);
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public String getMacAddress(Context context) {
        if (DeviceProbe.isPermissionDenied(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "no_permission";
        }
        try {
            // Returned as the service gives it, without the "empty" mapping, so the result may be
            // null.
            return wifi(context).getConnectionInfo().getMacAddress();
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getIpAddress(Context context) {
        if (DeviceProbe.isPermissionDenied(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "no_permission";
        }
        try {
            // Addresses arrive packed in an int and are converted by ip, so no connection gives
            // "empty".
            return ip(wifi(context).getConnectionInfo().getIpAddress());
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getNetworkType(Context context) {
        if (DeviceProbe.isPermissionDenied(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return "no_permission";
        }
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // No active network gives "empty"; otherwise the type name, such as "WIFI".
            return info == null ? "empty" : info.getTypeName();
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getGatewayAddress(Context context) {
        if (DeviceProbe.isPermissionDenied(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "no_permission";
        }
        try {
            return ip(wifi(context).getDhcpInfo().gateway);
        } catch (Throwable th) {
            return "exception";
        }
    }

    public String getDnsServers(Context context) {
        if (DeviceProbe.isPermissionDenied(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "no_permission";
        }
        try {
            DhcpInfo dhcp = wifi(context).getDhcpInfo();
            // Both servers are always listed, so missing DNS gives "empty,empty".
            return ip(dhcp.dns1) + "," + ip(dhcp.dns2);
        } catch (Throwable th) {
            return "exception";
        }
    }
}
