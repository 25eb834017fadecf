/*
 * Keeps string values under string keys for PatternStore in encrypted shared preferences. The
 * master key and the preferences file are only created on the first put or get.
 */
package one.module.oneshield.storage.local.pattern

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

internal class EncryptedPrefs(context: Context) : PatternStore {

    /**
     * Built once with an AES-256-GCM key scheme, then reused whenever preferences are opened.
     */
    private val masterKey = lazy {
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    }

    /**
     * Keys use deterministic AES-256-SIV so the same key always finds its entry, and values use
     * AES-256-GCM.
     */
    private val preferences: Lazy<SharedPreferences> = lazy {
        EncryptedSharedPreferences.create(
            context,
            PREF_NAME,
            masterKey.value,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    override fun put(key: String, value: String) {
        val prefsEditor = preferences.value.edit()
        // apply writes to disk in the background, but a following get already sees the new value.
        prefsEditor.putString(key, value).apply()
    }

    override fun get(key: String, defaultValue: String): String =
        preferences.value.getString(key, defaultValue) ?: defaultValue

    private companion object {
        /**
         * Renaming this file makes previously stored values unreachable.
         */
        private const val PREF_NAME = "oneShield"
    }
}
