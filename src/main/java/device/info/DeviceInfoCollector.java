package device.info;

import device.config.CacheConfigProvider;
import device.config.CertInfoProvider;
import device.config.ProfileInfoProvider;
import device.config.SessionInfoProvider;
import device.config.TagConfigProvider;
import device.probe.AppInfoProvider;
import device.probe.CpuDirFilter;
import device.probe.DeviceProbe;
import device.probe.NetworkInfoProvider;
import device.storage.prefs.PrefsStore;

import android.Manifest;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.datavisor.vangogh.bridge.crypto;
import com.datavisor.vangogh.bridge.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoCollector {

    public static Map<String, String> cachedInfo = new TreeMap<>();
    public static long collectDuration = 0L;
    public static int sequenceCount = 0;

    public static long netProbeTime = 0L;
    public static long netProbeCount = 0L;

    public static Map<String, String> collectFullInfo(Context context) {
        synchronized (DeviceInfoCollector.class) {
            long start = System.currentTimeMillis();
            Map<String, String> map = new HashMap<>();
            DeviceProbe probe = DeviceProbe.INSTANCE;

            String wifiMac;
            if (DeviceProbe.isPermissionDenied(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                wifiMac = "no_permission";
            } else if (context == null) {
                wifiMac = "para_err";
            } else {
                try {
                    String macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                            .getMacAddress();
                    // Fall back to the wlan0 interface when the Wi-Fi API hides the real address
                    wifiMac = !StringUtils.isEmpty(macAddress) && !macAddress.equals("02:00:00:00:00:00")
                            && !macAddress.equals("00:00:00:00:00:00") ? macAddress
                            : probe.getMacByInterface(context, "wlan0");
                } catch (Throwable th) {
                    wifiMac = "exception";
                }
            }
            map.put("d4", wifiMac);

            String availStorage;
            try {
                long freeSpace = Environment.getDataDirectory().getFreeSpace();
                availStorage = freeSpace == 0L ? "default" : "" + freeSpace;
            } catch (Throwable th) {
                availStorage = "exception";
            }
            map.put("d8", availStorage);

            String screenWidth;
            try {
                screenWidth = "" + context.getResources().getDisplayMetrics().widthPixels;
            } catch (Throwable th) {
                screenWidth = "exception";
            }
            map.put("d17", screenWidth);

            String screenHeight;
            try {
                screenHeight = "" + context.getResources().getDisplayMetrics().heightPixels;
            } catch (Throwable th) {
                screenHeight = "exception";
            }
            map.put("d18", screenHeight);

            String userAgent;
            try {
                String defaultUserAgent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    defaultUserAgent = WebSettings.getDefaultUserAgent(context);
                } else {
                    defaultUserAgent = null;
                }
                if (StringUtils.isEmpty(defaultUserAgent)) {
                    defaultUserAgent = System.getProperty("http.agent");
                }
                if (StringUtils.isEmpty(defaultUserAgent)) {
                    userAgent = "empty";
                } else {
                    // Escape non-printable characters as \\uXXXX
                    StringBuilder sb = new StringBuilder();
                    int length = defaultUserAgent.length();
                    for (int i = 0; i < length; i++) {
                        char ch = defaultUserAgent.charAt(i);
                        if (ch > '\u001f' && ch < '\u007f') {
                            sb.append(ch);
                        } else {
                            sb.append(String.format("\\u%04x", (int) ch));
                        }
                    }
                    userAgent = sb.toString();
                }
            } catch (Throwable th) {
                userAgent = "exception";
            }
            map.put("d19", userAgent);

            String locale;
            try {
                locale = Locale.getDefault().toString();
                if (StringUtils.isEmpty(locale)) {
                    locale = "empty";
                }
            } catch (Throwable th) {
                locale = "exception";
            }
            map.put("d20", locale);
            map.put("d24", probe.getTimeZone(context));

            String timestampStr;
            try {
                timestampStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            } catch (Throwable th) {
                timestampStr = "exception";
            }
            map.put("d26", timestampStr);

            String uptime;
            try {
                uptime = "" + SystemClock.elapsedRealtime();
            } catch (Throwable th) {
                uptime = "exception";
            }
            map.put("d27", uptime);
            map.put("d28", probe.getLanguage(context));
            map.put("d29", probe.getCountry(context));
            map.put("d30", probe.getOsVersion(context));
            map.put("d33", probe.getRamInfo(context));
            map.put("d35", probe.getBatteryLevel(context));
            map.put("d36", probe.getStorageInfo(context));

            String bootTime;
            try {
                bootTime = "" + (System.currentTimeMillis() - SystemClock.elapsedRealtime());
            } catch (Throwable th) {
                bootTime = "exception";
            }
            map.put("d38", bootTime);
            map.put("d39", probe.getBluetoothName(context));
            map.put("d40", probe.getCpuInfo(context));
            map.put("d54", probe.getWifiBssid(context));
            map.put("d61", probe.getDisplayRotation(context));

            String rawWifiMac;
            if (DeviceProbe.isPermissionDenied(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                rawWifiMac = "no_permission";
            } else if (context == null) {
                rawWifiMac = "para_err";
            } else {
                try {
                    rawWifiMac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                    if (StringUtils.isEmpty(rawWifiMac) || rawWifiMac.equals("02:00:00:00:00:00")
                            || rawWifiMac.equals("00:00:00:00:00:00")) {
                        rawWifiMac = "empty";
                    }
                } catch (Throwable th) {
                    rawWifiMac = "exception";
                }
            }
            map.put("d71", rawWifiMac);
            map.put("d72", probe.getMacByInterface(context, "wlan0"));
            map.put("d75", probe.getMacByInterface(context, "wlan1"));

            String simOperator1;
            try {
                simOperator1 = probe.getSimSlot(context) == 1 ? probe.getSimOperator(context) : "empty";
            } catch (Throwable th) {
                simOperator1 = "exception";
            }
            map.put("d73", simOperator1);

            String simOperator2;
            try {
                simOperator2 = probe.getSimSlot(context) == 0 ? probe.getSimOperator(context) : "empty";
            } catch (Throwable th) {
                simOperator2 = "exception";
            }
            map.put("d74", simOperator2);

            String screenSize;
            try {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                screenSize = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) + "*"
                        + Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            } catch (Throwable th) {
                screenSize = "exception";
            }
            map.put("d76", screenSize);

            String coreNum;
            try {
                coreNum = "" + new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter(probe)).length;
            } catch (Throwable th) {
                coreNum = "exception";
            }
            map.put("d83", coreNum);

            String cpuFreq;
            try {
                cpuFreq = StringUtils.readSysValue("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
                if (StringUtils.isEmpty(cpuFreq)) {
                    cpuFreq = "empty";
                }
            } catch (Throwable th) {
                cpuFreq = "exception";
            }
            map.put("d84", cpuFreq);

            String cpuModel;
            try {
                cpuModel = StringUtils.readCpuInfoField("Processor");
                if (StringUtils.isEmpty(cpuModel)) {
                    cpuModel = "empty";
                }
            } catch (Throwable th) {
                cpuModel = "exception";
            }
            map.put("d85", cpuModel);

            String cpuHardware;
            try {
                cpuHardware = StringUtils.readCpuInfoField("Hardware");
                if (StringUtils.isEmpty(cpuHardware)) {
                    cpuHardware = "empty";
                }
            } catch (Throwable th) {
                cpuHardware = "exception";
            }
            map.put("d86", cpuHardware);

            String pid;
            try {
                pid = "" + android.os.Process.myPid();
            } catch (Throwable th) {
                pid = "exception";
            }
            map.put("d87", pid);

            String sensorInfo;
            try {
                JSONArray sensors = new JSONArray();
                for (Sensor sensor : ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getSensorList(Sensor.TYPE_ALL)) {
                    JSONArray entry = new JSONArray();
                    entry.put(sensor.getName());
                    entry.put("" + sensor.getType());
                    entry.put(sensor.getVendor());
                    sensors.put(entry);
                }
                sensorInfo = sensors.toString();
            } catch (Throwable th) {
                sensorInfo = "exception";
            }
            map.put("d88", sensorInfo);

            String isTablet;
            try {
                isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "1" : "0";
            } catch (Throwable th) {
                isTablet = "exception";
            }
            map.put("d91", isTablet);

            String keyguard;
            try {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                keyguard = keyguardManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        ? keyguardManager.isKeyguardSecure() ? "1" : "0" : "empty";
            } catch (Throwable th) {
                keyguard = "exception";
            }
            map.put("d92", keyguard);
            map.put("d94", "" + System.currentTimeMillis());

            NetworkInfoProvider network = NetworkInfoProvider.INSTANCE;
            String macAddress = network.getMacAddress(context);
            map.put("n1", !StringUtils.isValidValue(macAddress) ? "empty" : macAddress);
            map.put("n2", network.getIpAddress(context));
            map.put("n3", network.getNetworkType(context));
            map.put("n4", network.getGatewayAddress(context));
            map.put("n9", network.getDnsServers(context));

            String interfaces;
            try {
                JSONArray entries = new JSONArray();
                List<NetworkInterface> list = Collections.list(NetworkInterface.getNetworkInterfaces());
                if (list != null) {
                    for (NetworkInterface networkInterface : list) {
                        if (networkInterface != null && StringUtils.isNotEmpty(networkInterface.getName())) {
                            byte[] hardwareAddress = networkInterface.getHardwareAddress();
                            String mac;
                            if (hardwareAddress != null) {
                                StringBuilder sb = new StringBuilder();
                                for (byte b : hardwareAddress) {
                                    sb.append(String.format("%02X:", b & 0xff));
                                }
                                if (sb.length() > 0) {
                                    sb.deleteCharAt(sb.length() - 1);
                                }
                                mac = sb.toString();
                            } else {
                                mac = null;
                            }
                            // First IPv4 address of the interface
                            Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                            String ipv4 = null;
                            while (inetAddresses.hasMoreElements()) {
                                InetAddress address = inetAddresses.nextElement();
                                if (address instanceof Inet4Address) {
                                    ipv4 = address.getHostAddress();
                                    break;
                                }
                            }
                            if (StringUtils.isEmpty(mac)) {
                                mac = "empty";
                            }
                            if (StringUtils.isEmpty(ipv4)) {
                                ipv4 = "empty";
                            }
                            JSONArray entry = new JSONArray();
                            entry.put(networkInterface.getName());
                            entry.put(ipv4);
                            entry.put(mac);
                            entries.put(entry);
                        }
                    }
                }
                interfaces = entries.toString();
            } catch (Throwable th) {
                interfaces = "exception";
            }
            map.put("n10", interfaces);

            String httpProxy;
            try {
                String proxyHost = System.getProperty("http.proxyHost");
                String proxyPort = System.getProperty("http.proxyPort");
                httpProxy = StringUtils.isEmpty(proxyHost) && StringUtils.isEmpty(proxyPort) ? "empty"
                        : (StringUtils.isEmpty(proxyHost) ? "empty" : proxyHost) + ":"
                                + (StringUtils.isEmpty(proxyPort) ? "empty" : proxyPort);
            } catch (Throwable th) {
                httpProxy = "exception";
            }
            map.put("n11", httpProxy);

            String interfaceMac;
            try {
                String mac = null;
                Iterator<NetworkInterface> it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
                while (it.hasNext()) {
                    NetworkInterface networkInterface = it.next();
                    if (networkInterface != null && StringUtils.isNotEmpty(networkInterface.getName())
                            && networkInterface.getName().toLowerCase().equals(crypto.convert(""))) {
                        byte[] hardwareAddress = networkInterface.getHardwareAddress();
                        if (hardwareAddress != null) {
                            StringBuilder sb = new StringBuilder();
                            for (byte b : hardwareAddress) {
                                sb.append(String.format("%02X:", b & 0xff));
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            mac = sb.toString();
                        }
                        break;
                    }
                }
                if (StringUtils.isEmpty(mac) || mac.equals("02:00:00:00:00:00") || mac.equals("00:00:00:00:00:00")) {
                    interfaceMac = "empty";
                } else {
                    interfaceMac = mac;
                }
            } catch (Throwable th) {
                interfaceMac = "exception";
            }
            map.put("n12", interfaceMac);
            map.put("c6", CacheConfigProvider.getInstance(context).getConfig());

            IdStore.getInstance(context);
            map.put("v1", storage.globalGet(crypto.convert("")));
            IdStore.getInstance(context);
            map.put("v2", storage.globalGet(crypto.convert("")));

            // Report sequence number, persisted both in a hidden file and in preferences
            String seq;
            try {
                String stored = StringUtils.readHiddenFile(".__psek.sys");
                if (StringUtils.isEmpty(stored)) {
                    stored = PrefsStore.getString(context, "DVSPSEQ");
                }
                seq = "" + ((StringUtils.isNotEmpty(stored) ? Integer.parseInt(stored) : 0) + 1);
                StringUtils.writeHiddenFile(".__psek.sys", seq);
                PrefsStore.putString(context, "DVSPSEQ", seq);
            } catch (Throwable th) {
                seq = "exception";
            }
            map.put("v4", seq);

            String firstReportTime;
            try {
                String fromFile = StringUtils.readHiddenFile(".__pfrk.sys");
                String fromPrefs = PrefsStore.getString(context, "DVSPFIRSTREPORTTIME");
                firstReportTime = "";
                if (StringUtils.isNotEmpty(fromFile)) {
                    firstReportTime = fromFile;
                } else if (StringUtils.isNotEmpty(fromPrefs)) {
                    firstReportTime = fromPrefs;
                }
                if (StringUtils.isEmpty(firstReportTime)) {
                    firstReportTime = "" + System.currentTimeMillis();
                }
                if (StringUtils.isEmpty(fromFile)) {
                    StringUtils.writeHiddenFile(".__pfrk.sys", firstReportTime);
                }
                if (StringUtils.isEmpty(fromPrefs)) {
                    PrefsStore.putString(context, "DVSPFIRSTREPORTTIME", firstReportTime);
                }
            } catch (Throwable th) {
                firstReportTime = "exception";
            }
            map.put("v6", firstReportTime);
            map.put("v7", "" + IdStore.getInstance(context).version);

            String v8 = storage.globalGet(crypto.convert(""));
            if (StringUtils.isNotEmpty(v8)) {
                map.put("v8", v8);
            }

            mergeConfigInto(context, map);
            map.put("v5", "" + sequenceCount);
            long duration = System.currentTimeMillis() - start;
            map.put("d79", "" + collectDuration);
            map.put("d80", "" + duration);
            map.put("d95", "" + netProbeTime);
            map.put("d97", "" + netProbeCount);

            long lastNetworkTime = PrefsStore.getLong(context, "DVSPLASTNETWORKTIME");
            if (lastNetworkTime < 0L) {
                map.put("d96", "empty");
            } else {
                map.put("d96", "" + lastNetworkTime);
            }
            String lastNetTimeDetail = PrefsStore.getDetail(context, "DVSPLASTNETTIMEDETAIL");
            if (StringUtils.isEmpty(lastNetTimeDetail)) {
                map.put("d98", "empty");
            } else {
                map.put("d98", lastNetTimeDetail);
            }

            return map;
        }
    }

    public static Map<String, String> collectBasicInfo(Context context) {
        synchronized (DeviceInfoCollector.class) {
            long start = System.currentTimeMillis();
            Map<String, String> map = new HashMap<>();
            DeviceProbe probe = DeviceProbe.INSTANCE;
            map.put("d13", Build.DEVICE);
            map.put("d14", Build.MODEL);
            map.put("d15", "Android");
            map.put("d24", probe.getTimeZone(context));

            String timestampStr = "exception";
            try {
                timestampStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            } catch (Throwable th) {
            }
            map.put("d26", timestampStr);
            map.put("d28", probe.getLanguage(context));
            map.put("d29", probe.getCountry(context));
            map.put("d30", probe.getOsVersion(context));
            map.put("d33", probe.getRamInfo(context));
            map.put("d35", probe.getBatteryLevel(context));
            map.put("d36", probe.getStorageInfo(context));
            map.put("d39", probe.getBluetoothName(context));
            map.put("d40", probe.getCpuInfo(context));
            map.put("d42", Build.BRAND);
            map.put("d43", Build.MANUFACTURER);
            map.put("d44", probe.getDeviceDetail(context));
            map.put("d54", probe.getWifiBssid(context));
            map.put("d61", probe.getDisplayRotation(context));

            NetworkInfoProvider network = NetworkInfoProvider.INSTANCE;
            String macAddress = network.getMacAddress(context);
            map.put("n1", !StringUtils.isValidValue(macAddress) ? "empty" : macAddress);
            map.put("n2", network.getIpAddress(context));
            map.put("n3", network.getNetworkType(context));
            map.put("n4", network.getGatewayAddress(context));
            map.put("n9", network.getDnsServers(context));

            IdStore.getInstance(context);
            map.put("v1", storage.globalGet(crypto.convert("")));
            IdStore.getInstance(context);
            map.put("v2", storage.globalGet(crypto.convert("")));
            map.put("c8", TagConfigProvider.getInstance(context).getConfig());
            map.put("d77", getValidTagList(context));

            mergeConfigInto(context, map);
            map.put("d81", "" + (System.currentTimeMillis() - start));
            return map;
        }
    }

    public static Map<String, String> getCachedInfo(Context context) {
        synchronized (DeviceInfoCollector.class) {
            if (cachedInfo == null || cachedInfo.size() <= 0) {
                long start = System.currentTimeMillis();
                DeviceProbe probe = DeviceProbe.INSTANCE;

                String deviceId = "default";
                if (DeviceProbe.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                    deviceId = "no_permission";
                } else if (context == null) {
                    deviceId = "para_err";
                } else {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            deviceId = telephonyManager.getDeviceId();
                        }
                    } catch (Throwable th) {
                        deviceId = "exception";
                    }
                    if (StringUtils.isEmpty(deviceId)) {
                        deviceId = "empty";
                    }
                }
                cachedInfo.put("d1", deviceId);

                String subscriberId = "default";
                if (DeviceProbe.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                    subscriberId = "no_permission";
                } else if (context == null) {
                    subscriberId = "para_err";
                } else {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            subscriberId = telephonyManager.getSubscriberId();
                        }
                    } catch (Throwable th) {
                        subscriberId = "exception";
                    }
                    if (StringUtils.isEmpty(subscriberId)) {
                        subscriberId = "empty";
                    }
                }
                cachedInfo.put("d2", subscriberId);

                String simSerialNumber = "default";
                if (DeviceProbe.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                    simSerialNumber = "no_permission";
                } else if (context == null) {
                    simSerialNumber = "para_err";
                } else {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            simSerialNumber = telephonyManager.getSimSerialNumber();
                        }
                    } catch (Throwable th) {
                        simSerialNumber = "exception";
                    }
                    if (StringUtils.isEmpty(simSerialNumber)) {
                        simSerialNumber = "empty";
                    }
                }
                cachedInfo.put("d3", simSerialNumber);

                String btAddress;
                if (DeviceProbe.isPermissionDenied(context, Manifest.permission.BLUETOOTH)) {
                    btAddress = "no_permission";
                } else if (context == null) {
                    btAddress = "para_err";
                } else {
                    String address = null;
                    try {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null) {
                            address = adapter.isEnabled() ? adapter.getAddress() : null;
                            if (address == null || address.endsWith("00:00:00:00:00")) {
                                // Read the address from the adapter's hidden service
                                address = null;
                                try {
                                    Field serviceField = BluetoothAdapter.class.getDeclaredField("mService");
                                    serviceField.setAccessible(true);
                                    Object service = serviceField.get(adapter);
                                    if (service != null) {
                                        Method getAddress = service.getClass().getDeclaredMethod("getAddress");
                                        getAddress.setAccessible(true);
                                        Object value = getAddress.invoke(service);
                                        if (value instanceof String) {
                                            address = (String) value;
                                        }
                                    }
                                } catch (Throwable th) {
                                    address = null;
                                }
                            }
                        }
                    } catch (Throwable th) {
                        address = null;
                    }
                    try {
                        if (!StringUtils.isEmpty(address) && !"02:00:00:00:00:00".equals(address)
                                && !"00:00:00:00:00:00".equals(address)) {
                            btAddress = address;
                        } else {
                            btAddress = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
                            if (StringUtils.isEmpty(btAddress) || "02:00:00:00:00:00".equals(btAddress)
                                    || "00:00:00:00:00:00".equals(btAddress)) {
                                btAddress = "empty";
                            }
                        }
                        if (StringUtils.isEmpty(btAddress)) {
                            btAddress = "empty";
                        }
                    } catch (Throwable th) {
                        btAddress = "exception";
                    }
                }
                cachedInfo.put("d5", btAddress);
                cachedInfo.put("d6", probe.getBootId(context));

                String totalStorage;
                try {
                    long totalSpace = Environment.getDataDirectory().getTotalSpace();
                    totalStorage = totalSpace == 0L ? "default" : "" + totalSpace;
                } catch (Throwable th) {
                    totalStorage = "exception";
                }
                cachedInfo.put("d7", totalStorage);

                // Value of the first line of /proc/meminfo
                String totalMemory;
                FileReader fileReader = null;
                BufferedReader bufferedReader = null;
                try {
                    fileReader = new FileReader("/proc/meminfo");
                    bufferedReader = new BufferedReader(fileReader, 8192);
                    String firstLine = bufferedReader.readLine();
                    totalMemory = firstLine != null
                            ? "" + Long.parseLong(firstLine.split("\\s+")[1]) : "empty";
                } catch (Throwable th) {
                    totalMemory = "exception";
                }
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Throwable th) {
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Throwable th) {
                    }
                }
                cachedInfo.put("d9", totalMemory);
                cachedInfo.put("d12", probe.getBootId(context));
                cachedInfo.put("d13", Build.DEVICE);
                cachedInfo.put("d14", Build.MODEL);
                cachedInfo.put("d15", "Android");
                cachedInfo.put("d16", Build.VERSION.RELEASE);

                String timeZone;
                try {
                    timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                    if (StringUtils.isEmpty(timeZone)) {
                        timeZone = "empty";
                    }
                } catch (Throwable th) {
                    timeZone = "exception";
                }
                cachedInfo.put("d25", timeZone);
                cachedInfo.put("d34", Build.CPU_ABI);
                cachedInfo.put("d41", Build.HARDWARE);
                cachedInfo.put("d42", Build.BRAND);
                cachedInfo.put("d43", Build.MANUFACTURER);

                String sensorCount;
                try {
                    sensorCount = "" + ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getSensorList(Sensor.TYPE_ALL).size();
                } catch (Throwable th) {
                    sensorCount = "exception";
                }
                cachedInfo.put("d46", sensorCount);

                cachedInfo.put("d47", readCpuFile(probe.getCpuBasePath(), "name"));
                cachedInfo.put("d48", readCpuFile(probe.getCpuBasePath(), "cid"));
                cachedInfo.put("d49", readCpuFile(probe.getCpuBasePath(), "csd"));
                cachedInfo.put("d50", readCpuFile(probe.getCpuBasePath(), "serial"));

                String simState;
                try {
                    if (DeviceProbe.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                        simState = "no_permission";
                    } else if (context == null) {
                        simState = "para_err";
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        simState = telephonyManager != null ? "" + telephonyManager.getSimState() : "empty";
                    }
                } catch (Throwable th) {
                    simState = "exception";
                }
                cachedInfo.put("d51", simState);

                String serialNumber;
                try {
                    String serial = Build.SERIAL;
                    if (probe.isInvalidSerial(serial)) {
                        serial = StringUtils.getProperty("ro.serialno");
                        if (probe.isInvalidSerial(serial)) {
                            if (DeviceProbe.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                                serialNumber = "no_permission";
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    serial = Build.getSerial();
                                }
                                serialNumber = probe.isInvalidSerial(serial) ? "empty" : serial;
                            }
                        } else {
                            serialNumber = probe.isInvalidSerial(serial) ? "empty" : serial;
                        }
                    } else {
                        serialNumber = probe.isInvalidSerial(serial) ? "empty" : serial;
                    }
                } catch (Throwable th) {
                    serialNumber = "exception";
                }
                cachedInfo.put("d52", serialNumber);

                String deviceFp;
                try {
                    deviceFp = StringUtils.computeHash(Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE
                            + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL
                            + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER);
                    if (StringUtils.isEmpty(deviceFp)) {
                        deviceFp = "empty";
                    }
                } catch (Throwable th) {
                    deviceFp = "exception";
                }
                cachedInfo.put("d58", deviceFp);

                String imei1;
                if (DeviceProbe.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                    imei1 = "no_permission";
                } else {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        String imei = (String) telephonyManager.getClass().getMethod("getDeviceId", int.class)
                                .invoke(telephonyManager, 0);
                        imei1 = probe.isInvalidSerial(imei) ? "empty" : imei;
                    } catch (Throwable th) {
                        imei1 = "exception";
                    }
                }
                cachedInfo.put("d59", imei1);

                String imei2;
                if (DeviceProbe.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                    imei2 = "no_permission";
                } else {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        String imei = (String) telephonyManager.getClass().getMethod("getDeviceId", int.class)
                                .invoke(telephonyManager, 1);
                        imei2 = probe.isInvalidSerial(imei) ? "empty" : imei;
                    } catch (Throwable th) {
                        imei2 = "exception";
                    }
                }
                cachedInfo.put("d60", imei2);

                String telephonyImei;
                if (DeviceProbe.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                    telephonyImei = "no_permission";
                } else {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        try {
                            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
                            getITelephony.setAccessible(true);
                            Object telephony = getITelephony.invoke(telephonyManager);
                            Method getDeviceId = telephony.getClass().getDeclaredMethod("getDeviceId", String.class);
                            getDeviceId.setAccessible(true);
                            telephonyImei = (String) getDeviceId.invoke(telephony, context.getPackageName());
                        } catch (Throwable th) {
                            // Fall back to the subscriber info service
                            Method getSubscriberInfo = TelephonyManager.class.getDeclaredMethod("getSubscriberInfo");
                            getSubscriberInfo.setAccessible(true);
                            Object subscriberInfo = getSubscriberInfo.invoke(telephonyManager);
                            Method getDeviceId = subscriberInfo.getClass()
                                    .getDeclaredMethod("getDeviceId", String.class);
                            telephonyImei = getDeviceId != null
                                    ? (String) getDeviceId.invoke(subscriberInfo, context.getPackageName()) : "empty";
                        }
                    } catch (Throwable th) {
                        telephonyImei = "exception";
                    }
                }
                cachedInfo.put("d62", telephonyImei);

                String serviceImei;
                if (DeviceProbe.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                    serviceImei = "no_permission";
                } else {
                    try {
                        Method getService = Class.forName("android.os.ServiceManager")
                                .getDeclaredMethod("getService", String.class);
                        getService.setAccessible(true);
                        try {
                            IBinder binder = (IBinder) getService.invoke(null, "phone");
                            Class<?> stubClass = Class.forName("com.android.internal.telephony.ITelephony$Stub");
                            Method asInterface = stubClass.getDeclaredMethod("asInterface", IBinder.class);
                            asInterface.setAccessible(true);
                            Object telephony = asInterface.invoke(null, binder);
                            Method getDeviceId = telephony.getClass().getDeclaredMethod("getDeviceId", String.class);
                            serviceImei = getDeviceId != null
                                    ? (String) getDeviceId.invoke(telephony, context.getPackageName()) : "empty";
                        } catch (Throwable th) {
                            // Fall back to the phone sub-info service
                            IBinder binder = (IBinder) getService.invoke(null, "iphonesubinfo");
                            Method asInterface = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub")
                                    .getDeclaredMethod("asInterface", IBinder.class);
                            asInterface.setAccessible(true);
                            Object subInfo = asInterface.invoke(null, binder);
                            Method getDeviceId = subInfo.getClass().getDeclaredMethod("getDeviceId", String.class);
                            serviceImei = getDeviceId != null
                                    ? (String) getDeviceId.invoke(subInfo, context.getPackageName()) : "empty";
                        }
                    } catch (Throwable th) {
                        serviceImei = "exception";
                    }
                }
                cachedInfo.put("d63", serviceImei);
                cachedInfo.put("d64", probe.getBtState(context));
                cachedInfo.put("d65", probe.getCarrierName(context));
                cachedInfo.put("d66", probe.getNetIp(context));

                String androidUserId;
                try {
                    Map userInfo = StringUtils.getUserInfo();
                    androidUserId = userInfo == null ? "empty" : "" + ((Integer) userInfo.get("userid")).intValue();
                } catch (Throwable th) {
                    androidUserId = "exception";
                }
                cachedInfo.put("d68", androidUserId);
                cachedInfo.put("d78", probe.getUsbState(context));
                cachedInfo.put("d90", probe.getSensorCount(context));

                AppInfoProvider app = AppInfoProvider.INSTANCE;
                cachedInfo.put("a1", app.getAppName(context));
                cachedInfo.put("a2", app.getAppVersion(context));
                cachedInfo.put("a3", app.getAppPackage(context));
                app.init();
                cachedInfo.put("a6", "3.1.1.20201124_Android");
                cachedInfo.put("a8", app.getAppSignature(context));
                cachedInfo.put("a9", app.getInstallTime(context));
                cachedInfo.put("a10", app.getUpdateTime(context));
                cachedInfo.put("a17", app.getAppLabel(context));

                cachedInfo.put("c1", CertInfoProvider.getInstance(context).getInfo(false));
                cachedInfo.put("c3", ProfileInfoProvider.getInstance(context).getInfo(false));
                cachedInfo.put("c9", SessionInfoProvider.getInstance(context).getInfo(false));
                cachedInfo.put("c8", TagConfigProvider.getInstance(context).getConfig());
                cachedInfo.put("d77", getValidTagList(context));
                cachedInfo.put("d44", probe.getDeviceDetail(context));
                cachedInfo.put("d93", probe.getAdbStatus(context));

                long end = System.currentTimeMillis();
                collectDuration = end - start;
            }
            return cachedInfo;
        }
    }

    private static String readCpuFile(String cpuBasePath, String fileName) {
        if (cpuBasePath == null) {
            return "empty";
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(cpuBasePath + fileName))) {
            return reader.readLine();
        } catch (Throwable th) {
            return "exception";
        }
    }

    public static void mergeConfigInto(Context context, Map<String, String> map) {
        JSONObject configJson = ConfigStore.getInstance(context).getJson(crypto.convert(""));
        if (configJson != null) {
            try {
                JSONObject props = configJson.getJSONObject(crypto.convert(""));
                Iterator<String> keys = props.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = StringUtils.getProperty(props.getString(key));
                    if (StringUtils.isEmpty(value)) {
                        value = "empty";
                    }
                    map.put(key, value);
                }
            } catch (Throwable th) {
            }
            try {
                JSONObject files = configJson.getJSONObject(crypto.convert(""));
                Iterator<String> keys = files.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = StringUtils.decodeValue(files.getString(key));
                    if (StringUtils.isEmpty(value)) {
                        value = "empty";
                    }
                    map.put(key, value);
                }
            } catch (Throwable th) {
            }
            try {
                JSONObject filesSys = configJson.getJSONObject(crypto.convert(""));
                Iterator<String> keys = filesSys.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = StringUtils.readSysValue(filesSys.getString(key));
                    if (StringUtils.isEmpty(value)) {
                        value = "empty";
                    }
                    map.put(key, value);
                }
            } catch (Throwable th) {
            }
        }
    }

    public static String getValidTagList(Context context) {
        JSONObject configJson = ConfigStore.getInstance(context).getJson(crypto.convert(""));
        String tagList;
        if (configJson != null) {
            tagList = "exception";
            try {
                JSONArray tags = configJson.getJSONArray(crypto.convert(""));
                JSONArray validTags = new JSONArray();
                for (int i = 0; i < tags.length(); i++) {
                    String tag = tags.getString(i);
                    if (StringUtils.isValidTag(tag)) {
                        validTags.put(tag);
                    }
                }
                tagList = validTags.toString();
            } catch (Throwable th) {
            }
        } else {
            tagList = "empty";
        }
        return tagList;
    }
}
