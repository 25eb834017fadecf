/*
 * Tests of device token building. DeviceTokenEncryptor with HmacGenerator must turn the same input
 * into the same "hex.salt" token and different inputs into different ones.
 * UIDController.buildUidHash must prefer a UID stored by PatternRepository and otherwise fall back
 * to the SHA-256 of ANDROID_ID.
 */
package one.module.oneshield

import android.provider.Settings
import keystore.AndroidKeyStoreProvider
import one.module.oneshield.detect.generateRandomString
import one.module.oneshield.detect.toSHA256String
import one.module.oneshield.storage.encrypt.DeviceTokenEncryptor
import one.module.oneshield.storage.encrypt.HmacGenerator
import one.module.oneshield.storage.model.DeviceTokenId
import one.module.oneshield.storage.repository.PatternRepository
import one.module.oneshield.utils.TestConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UIDControllerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AndroidKeyStoreProvider.install()

    /**
     * The token is read right after encrypt, which relies on the listener running synchronously.
     */
    private fun token(input: String): String {
        var token = ""
        DeviceTokenEncryptor(HmacGenerator()).encrypt(input, listener { token = it.getOrThrow() })
        return token
    }

    @Test
    fun totpTokenFollowsItsInput() {
        val salt = (1..32).generateRandomString()
        val first = token("fingerprint-a;$salt")
        // The salt given after ';' reappears after the dot, behind 64 hex characters.
        assertTrue(first, first.matches(Regex("[0-9a-f]{64}\\.$salt")))
        assertEquals(first, token("fingerprint-a;$salt"))
        // Changing only the part before the salt changes the hex part.
        assertNotEquals(first, token("fingerprint-b;$salt"))
    }

    @Test
    fun buildUidHashUsesTheStoredUid() {
        PatternRepository(app, TestConfig()).save(DeviceTokenId("", "stored-uid"), listener { it.getOrThrow() })
        // A stored UID is returned as it stands, without hashing.
        assertEquals("stored-uid", UIDController(app, TestConfig()).buildUidHash(app))
    }

    @Test
    fun buildUidHashFallsBackToHashingTheAndroidId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-id-1")
        // A fresh app has no stored UID, so the result is the hex SHA-256 of the ANDROID_ID set
        // above.
        assertEquals("android-id-1".toSHA256String(), UIDController(app, TestConfig()).buildUidHash(app))
    }
}
