/*
 * Robolectric tests of DetectController. The check helper runs checkAndReport with a network stub
 * and returns the alert text and whether the action listener fired. The tests cover how
 * maxActionMode combines modes, the integrity check against the signature and the config checksum,
 * and how alerts build up as root, debugging, hooking and tamper signals are added. They also
 * check that AesGcmEncryptor uses a new key per report and reports failures through its listener.
 * setUp loads the key store provider and the native library that the controller's config and
 * crypto need.
 */
package one.module.oneshield.detect

import android.content.pm.PackageInfo
import android.provider.Settings
import keystore.AndroidKeyStoreProvider
import one.module.oneshield.detect.anti_hooking.FridaDetector
import one.module.oneshield.detect.anti_tampering.PatcherDetector
import one.module.oneshield.listener
import one.module.oneshield.network.RequestCallback
import one.module.oneshield.network.ResponseCallback
import one.module.oneshield.storage.encrypt.AesGcmEncryptor
import one.module.oneshield.utils.ProdConfig
import one.module.oneshield.utils.SdkConfig
import one.module.oneshield.utils.TestConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetectControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val asset = app.assets.open("detect_config.json").readBytes()
    /**
     * The shipped config's "signature" field under "resources". Passing it as the signature meets
     * the signature half of the integrity check.
     */
    private val publishKey = JSONObject(String(asset)).getJSONObject("resources").getString("signature")

    /** TestConfig's files, with the checksum that the shipped config really has. */
    private val matchingConfig = object : SdkConfig by TestConfig() {
        // The checksum is taken over the raw bytes of detect_config.json as read from the assets.
        override fun getChecksum() = asset.toSHA256StringNormal()
    }

    /**
     * Posts go nowhere and no callback ever runs, so reports never leave the test.
     */
    private val noNetwork = object : RequestCallback {
        override fun postDeviceProfile(bodyPayload: String, callback: ResponseCallback) {}
        override fun postHarmfulCallback(bodyPayload: String, callback: ResponseCallback) {}
    }

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        System.loadLibrary("mtls-lib")
    }

    /** The alert text (null when nothing tripped) and whether the action listener fired. */
    private fun check(config: SdkConfig = matchingConfig, signature: String = publishKey): Pair<String?, Boolean> {
        var alert: String? = null
        var action = false
        // Both results are read right after checkAndReport returns, so both listeners must have
        // run by then. getOrThrow makes a failure throw inside the listener.
        DetectController(app, config, DetectServices(app, config, noNetwork), FridaDetector(app), PatcherDetector(app))
            .checkAndReport(app, signature, "token", app.packageName,
                listener { alert = it.getOrThrow() }, listener { action = it.getOrThrow() })
        return alert to action
    }

    private fun install(name: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })

    @Test
    fun maxActionModeTakesTheHigherNumberAndCountsOthersAsZero() {
        val method = DetectController::class.java.getDeclaredMethod("maxActionMode", String::class.java, String::class.java)
        method.isAccessible = true
        val controller = DetectController(app, matchingConfig, DetectServices(app, matchingConfig, noNetwork), FridaDetector(app), PatcherDetector(app))
        assertEquals("2", method.invoke(controller, "1", "2"))
        assertEquals("2", method.invoke(controller, "2", "1"))
        // A value that is not a number, or null, counts as zero on both sides, so the result is
        // "0".
        assertEquals("0", method.invoke(controller, "abc", null))
    }

    @Test
    fun integrityNeedsThePublishKeyAndMatchingChecksums() {
        // A matching checksum with the shipped signature trips nothing.
        assertEquals(null to false, check())
        assertEquals("App integrity check failed, " to false, check(signature = "another signature"))
        // ProdConfig checks the files whatever the signature; its checksum is not this config's.
        assertEquals("App integrity check failed, " to false, check(ProdConfig()))
        // TestConfig's own checksum differs from the shipped file's, so integrity fails.
        assertEquals("App integrity check failed, " to false, check(TestConfig()))
    }

    @Test
    fun eachDetectorTripsOnItsSignalAndTheHighestModeActs() {
        install("eu.chainfire.supersu")
        // Installed packages and settings stay in place for the rest of the test, so each later
        // check sees every earlier signal.
        assertEquals("Rooted device, " to false, check())
        Settings.Secure.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        // Root and debugging produce alerts but do not fire the action listener.
        assertEquals("Rooted device, Debugging detected, " to false, check())
        install("de.robv.android.xposed.installer")
        // Adding a hooking framework raises the combined mode high enough to act.
        assertEquals("Rooted device, Debugging detected, Hooking framework detected, " to true, check())
        install("com.dimonvideo.luckypatcher")
        val (alert, action) = check()
        // With a tamper tool added, the four alerts appear in a fixed order.
        assertEquals("Rooted device, Debugging detected, Hooking framework detected, Tampering tool detected", alert)
        assertTrue(action)
    }

    @Test
    fun eachReportGetsAnAesKeyOfItsOwnAndAFailedEncryptionReachesTheListener() {
        val cipher = AesGcmEncryptor("", matchingConfig)
        val (first, second) = List(2) {
            var sealed = ""
            cipher.encrypt("{}", listener { sealed = it.getOrThrow() })
            sealed
        }
        // The part after the last dot differs between two encryptions of the same text, so each
        // report gets its own key.
        assertNotEquals(first.substringAfterLast('.'), second.substringAfterLast('.'))
        var failed: Result<String>? = null
        AesGcmEncryptor("", object : SdkConfig by TestConfig() {
            override fun getKey() = ""
        }).encrypt("{}", listener { failed = it })
        // With the key replaced, encryption fails, and the failure arrives through the listener
        // rather than being thrown.
        assertTrue(failed!!.isFailure)
    }
}
