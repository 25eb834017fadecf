/*
 * Static helpers used across the collector. They check strings, read one-line or whole files, look
 * up system properties by reflection, write files on external storage and compute SHA-256 hex
 * digests. Failures of any kind are swallowed and reported as null, so callers only need a null
 * check.
 */
package device.info;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** String checks and small file, system property and hash helpers for the collector. */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isValidValue(String value) {
        // These two fixed addresses count as no value, so getWifiBssid reports "empty" for them.
        return isNotEmpty(value) && !value.equals("02:00:00:00:00:00") && !value.equals("00:00:00:00:00:00");
    }

    public static boolean isValidTag(String tag) {
        // Accepts 1 to 64 letters, digits, underscores, dots or hyphens; null or an empty string
        // fails.
        return tag != null && tag.matches("[A-Za-z0-9_.-]{1,64}");
    }

    /**
     * Only the first line is read and trimmed; an empty file or a read error gives null.
     */
    public static String readSysValue(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * The first line whose key matches wins. For example, "Hardware\t: Foo" with field "Hardware"
     * gives "Foo". colon > 0 skips lines that start with a colon.
     */
    public static String readCpuInfoField(String field) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equals(field)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    public static String getProperty(String name) {
        try {
            // The class is hidden from the public API, so it is reached by reflection; off-device
            // or on failure the result is null.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", String.class).invoke(null, name);
        } catch (Throwable th) {
            return null;
        }
    }

    public static String readHiddenFile(String name) {
        // The name is resolved under the external storage root, and decodeValue reads the whole
        // file at that path.
        return decodeValue(new File(Environment.getExternalStorageDirectory(), name).getPath());
    }

    public static void writeHiddenFile(String name, String value) {
        // Overwrites any earlier content; write failures are ignored.
        try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), name))) {
            writer.write(value);
        } catch (Throwable th) {
        }
    }

    public static String computeHash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Gives 64 lowercase hex characters. A null text throws inside the try and so returns
            // null.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable th) {
            return null;
        }
    }

    public static Map<String, Object> getUserInfo() {
        Map<String, Object> info = new HashMap<>();
        // Dividing the process uid by 100000 gives the Android user number; for example, uid
        // 1010123 gives 10.
        info.put("userid", Integer.valueOf(android.os.Process.myUid() / 100000));
        return info;
    }

    public static String decodeValue(String value) {
        // Lines are joined with "\n" and the result trimmed; a missing or unreadable path gives
        // null.
        try (BufferedReader reader = new BufferedReader(new FileReader(value))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString().trim();
        } catch (Throwable th) {
            return null;
        }
    }
}
