/*
 * Robolectric tests of DeviceInfoCollector's static collectors, which return maps of short keys to
 * string values. Basic info is checked against Build, the time zone and the locale. Full info is
 * checked against display metrics, the process id and the Wi-Fi permission, with a counter that
 * rises on each call. Cached info follows the phone-state permission, and stored configuration
 * from the "device_config" preferences is merged into maps and filters tags. setUp clears the
 * static cache so that each test collects anew.
 */
package device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.datavisor.vangogh.bridge.crypto;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {

    /**
     * Full manifest permission names, which the Robolectric shadow grants or denies.
     */
    private static final String WIFI = "android.permission.ACCESS_WIFI_STATE";
    private static final String PHONE = "android.permission.READ_PHONE_STATE";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // cachedInfo is static and outlives a test. Without clearing it, a map built earlier would
        // come back and hide permission changes.
        DeviceInfoCollector.cachedInfo.clear();
    }

    @Test
    public void basicInfoComesFromTheContext() {
        Map<String, String> info = DeviceInfoCollector.collectBasicInfo(app);
        assertEquals(Build.DEVICE, info.get("d13"));
        assertEquals(Build.MODEL, info.get("d14"));
        assertEquals(TimeZone.getDefault().getID(), info.get("d24"));
        assertEquals(app.getResources().getConfiguration().locale.getLanguage(), info.get("d28"));
        assertEquals("" + Build.VERSION.SDK_INT, info.get("d30"));
        // With no stored configuration, these keys hold "empty".
        assertEquals("empty", info.get("c8"));
        assertEquals("empty", info.get("d77"));
        assertNotNull(info.get("v1"));
    }

    @Test
    public void fullInfoFollowsWifiPermissionAndCountsReports() {
        shadowOf(app).denyPermissions(WIFI);
        Map<String, String> first = DeviceInfoCollector.collectFullInfo(app);
        // With Wi-Fi state denied, each of these keys holds "no_permission" instead of a value.
        assertEquals("no_permission", first.get("d4"));
        assertEquals("no_permission", first.get("d71"));
        assertEquals("no_permission", first.get("d54"));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Screen size is reported in pixels, as a decimal string.
        assertEquals("" + metrics.widthPixels, first.get("d17"));
        assertEquals("" + metrics.heightPixels, first.get("d18"));
        assertEquals("" + android.os.Process.myPid(), first.get("d87"));
        assertEquals("empty", first.get("c6"));
        assertEquals("empty", first.get("d96"));

        shadowOf(app).grantPermissions(WIFI);
        Map<String, String> second = DeviceInfoCollector.collectFullInfo(app);
        // Once the permission is granted, d4 and d54 carry values. d71 is not checked again.
        assertNotEquals("no_permission", second.get("d4"));
        assertNotEquals("no_permission", second.get("d54"));
        // v4 counts calls: if the first map has "3", the second has "4". v6 stays the same across
        // calls.
        assertEquals(Integer.parseInt(first.get("v4")) + 1, Integer.parseInt(second.get("v4")));
        assertEquals(first.get("v6"), second.get("v6"));
    }

    @Test
    public void cachedInfoNamesThePackageAndFollowsPhonePermission() {
        shadowOf(app).denyPermissions(PHONE);
        Map<String, String> info = DeviceInfoCollector.getCachedInfo(app);
        assertEquals(app.getPackageName(), info.get("a3"));
        assertEquals(Build.VERSION.RELEASE, info.get("d16"));
        assertEquals(Build.BRAND, info.get("d42"));
        // Denying phone state turns d1 and d59 into "no_permission".
        assertEquals("no_permission", info.get("d1"));
        assertEquals("no_permission", info.get("d59"));
        assertEquals("empty", info.get("c1"));

        // The cache is cleared first, or the grant would not show in a newly collected map.
        DeviceInfoCollector.cachedInfo.clear();
        shadowOf(app).grantPermissions(PHONE);
        info = DeviceInfoCollector.getCachedInfo(app);
        assertNotEquals("no_permission", info.get("d1"));
        assertNotEquals("no_permission", info.get("d59"));
    }

    @Test
    public void storedConfigurationIsMergedAndTagsFiltered() throws Exception {
        File file = File.createTempFile("value", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("42\n");
        }
        // The same converted key serves as both the preference entry's name and the top-level JSON
        // field.
        String key = crypto.convert("");
        SharedPreferences prefs = app.getSharedPreferences("device_config", Context.MODE_PRIVATE);
        // commit writes synchronously, so the next read sees the value.
        prefs.edit().putString(key, new JSONObject().put(key, new JSONObject().put("x1", file.getPath())).toString())
                .commit();
        Map<String, String> map = new HashMap<>();
        DeviceInfoCollector.mergeConfigInto(app, map);
        // The stored value for x1 is a file path, and the merged value is the file's content with
        // the trailing newline gone: "42\n" becomes "42".
        assertEquals("42", map.get("x1"));

        prefs.edit().putString(key, new JSONObject().put(key, new JSONArray().put("vip_user").put("bad tag!"))
                .toString()).commit();
        // The entry is overwritten with a tag array. "bad tag!" is dropped and the rest comes back
        // as JSON array text.
        assertEquals("[\"vip_user\"]", DeviceInfoCollector.getValidTagList(app));
        // Basic info carries the same filtered list in d77, which is no longer "empty".
        assertEquals("[\"vip_user\"]", DeviceInfoCollector.collectBasicInfo(app).get("d77"));
        file.delete();
    }
}
