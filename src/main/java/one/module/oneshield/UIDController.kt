/*
 * Derives a device identifier and an encrypted, salted token from it. At construction, it hashes a
 * MediaDrm device unique ID with SHA-256 and reads ANDROID_ID. buildUidHash prefers a
 * DeviceTokenId loaded from PatternRepository and otherwise hashes those two values.
 * generateDeviceTokenId appends a random salt and passes the result through DeviceTokenEncryptor.
 * Both methods read results from locals set inside callbacks, so a value reaches the caller only
 * if the callback runs before the method returns.
 */
package one.module.oneshield

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import android.util.Log
import one.module.oneshield.detect.generateRandomString
import one.module.oneshield.detect.toSHA256String
import one.module.oneshield.face.ResultListener
import one.module.oneshield.storage.encrypt.DeviceTokenEncryptor
import one.module.oneshield.storage.encrypt.HmacGenerator
import one.module.oneshield.storage.model.DeviceTokenId
import one.module.oneshield.storage.repository.KeyRepository
import one.module.oneshield.storage.repository.PatternRepository
import one.module.oneshield.utils.SdkConfig
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

class UIDController(
    val context: Context,
    private val sdkConfig: SdkConfig,
) {
    private val storageRepository by lazy { PatternRepository(context, sdkConfig = sdkConfig) }
    private val keyRepository by lazy{
        KeyRepository(context,
            sdkConfig = sdkConfig
        )
    }
    private val encryptor: DeviceTokenEncryptor by lazy { DeviceTokenEncryptor(generator = HmacGenerator()) }
    private val secondaryEncryptor: DeviceTokenEncryptor by lazy { DeviceTokenEncryptor(generator = HmacGenerator()) }

    private var androidId: String? = null
    private var drmDigest: String? = null

    /**
     * Both identifiers are read once, here, and are never refreshed afterwards.
     */
    init {
        computeDrmDigest()
        loadAndroidId(context)
    }

    external fun uid1(context: Context): String

    fun buildUidHash(context: Context): String {
        var uidHash = ""
        storageRepository.load(object : UidResultListener {
            override fun onResult(result: Result<Any>) {
                if (result.isSuccess) {
                    (result.getOrNull() as? DeviceTokenId)?.let {
                        uidHash = it.value
                    }
                }
            }
        })
        // If the stored value is empty, vivo devices hash both values concatenated; String?.plus
        // writes null as "null", so a missing digest with androidId "abc" hashes "nullabc". Other
        // brands hash the DRM digest, else the Android ID, else an empty string.
        return if (uidHash.isEmpty()) {
            if (Build.BRAND.lowercase(Locale.getDefault()) == "vivo") {
                (drmDigest + androidId).toSHA256String()
            } else {
                (drmDigest ?: androidId ?: "").toSHA256String()
            }
        } else {
            uidHash
        }
    }

    private fun computeDrmDigest(): String? {
        val widevineUuid = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
        var drm: MediaDrm? = null
        try {
            // If the scheme is unsupported or the property read fails, the exception is caught,
            // null is returned and drmDigest stays null.
            drm = MediaDrm(widevineUuid)
            val propertyByteArray = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(propertyByteArray)
            // Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 digest yields 64
            // characters.
            drmDigest = digest.digest().joinToString("") { "%02x".format(it) }
            return drmDigest
        } catch (e: Exception) {
            return null
        } finally {
            // API 28 and above close the MediaDrm; older versions release it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                drm?.close()
            } else {
                drm?.release()
            }

            drm?.release()
        }
    }

    /**
     * Get encrypted key
     */
    private var deviceFingerprint: String = ""
    /**
     * Holds the salt from the most recent generateDeviceTokenId call and is replaced on each call.
     */
    private var randomSalt: String = ""
    fun generateDeviceTokenId(): String {
        Log.e("ttt", "generateDeviceTokenId thread: ${Thread.currentThread().name}")

        deviceFingerprint = buildUidHash(context)
        randomSalt = (1..32).generateRandomString()
        // The key is the fingerprint and the salt joined by a semicolon; a fresh salt is drawn on
        // every call.
        val deviceKey = "$deviceFingerprint;$randomSalt"

        var deviceTokenId = ""
        encryptor.encrypt(
            deviceKey,
            object : ResultListener<String> {
                override fun onResult(result: Result<String>) {
                    // A failed result is stored as an empty string, and so is a callback that has
                    // not run by the return.
                    deviceTokenId = result.getOrNull() ?: ""
                }
            }
        )
        return deviceTokenId
    }

    /**
     * Get Android ID
     *
     * @param context Application context
     */
    @SuppressLint("HardwareIds")
    private fun loadAndroidId(context: Context) {
        // Settings.Secure.getString can return null, and a null is stored as is.
        androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Receives what the pattern repository loads: a DeviceTokenId whose value is the stored uid.
     */
    interface UidResultListener : ResultListener<Any>
}
