/*
 * Creates a device id once, keeps it in preferences, and also publishes it through the bridge
 * storage when the single shared instance is built.
 */
package device.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.datavisor.vangogh.bridge.crypto;
import com.datavisor.vangogh.bridge.storage;

import java.util.UUID;

/** Keeps the device id in its own preferences and shares it through the bridge storage. */
public class IdStore {

    /**
     * Built at most once per process under the class lock, so the first Context passed wins.
     */
    private static IdStore instance;
    public int version;

    private IdStore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_ids", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        // On first run a random UUID is stored together with version 1; later runs reuse the
        // stored id.
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).putInt("version", 1).apply();
        }
        version = prefs.getInt("version", 1);
        // Runs on every construction, so the bridge storage receives the id again in each new
        // process.
        storage.globalPut(crypto.convert(""), id);
    }

    public static synchronized IdStore getInstance(Context context) {
        if (instance == null) {
            instance = new IdStore(context);
        }
        return instance;
    }
}
