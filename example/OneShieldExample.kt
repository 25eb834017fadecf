/*
 * Runs the OneShield SDK end to end under Robolectric against a local server. It installs the key
 * store provider, loads the native library and starts the server. It then sets the server address,
 * key password and TLS trust store as system properties before any SDK call. Next it initializes
 * the SDK, runs the service Android was asked to start, and drains the main looper so the result
 * and broadcast arrive before anything is printed. Last, it sends a device profile through
 * RemoteRepository and saves and loads a uid through PatternRepository, using one shared
 * TestConfig.
 */
import android.os.Looper
import java.io.File
import keystore.AndroidKeyStoreProvider
import one.module.oneshield.OneShieldExt
import one.module.oneshield.face.ResultListener
import one.module.oneshield.service.ShieldService
import one.module.oneshield.storage.model.DeviceProfile
import one.module.oneshield.storage.model.DeviceTokenId
import one.module.oneshield.storage.model.OneShieldResult
import one.module.oneshield.storage.repository.PatternRepository
import one.module.oneshield.storage.repository.RemoteRepository
import one.module.oneshield.utils.TestConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.OneShieldServer

/**
 * The SDK as an app uses it, with Robolectric doing Android's part and the stand-ins in stubs/
 * for the device's key store and the OneShield server. Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner::class)
class OneShieldExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // What the device and the app's setup provide.
        AndroidKeyStoreProvider.install()
        System.loadLibrary("mtls-lib")
        // use closes the server when the block ends, including when a step inside throws.
        OneShieldServer.start().use { server ->
            System.setProperty("oneshield.url", server.url)
            System.setProperty("oneshield.keyPass", OneShieldServer.PASSWORD)
            System.setProperty("javax.net.ssl.trustStore", File(OneShieldServer.KEYS, "truststore.p12").path)
            System.setProperty("javax.net.ssl.trustStorePassword", OneShieldServer.PASSWORD)

            // Printed as "(none)" if the listener never ran; getOrThrow rethrows a failed result
            // inside the listener instead of leaving it silent.
            var token = "(none)"
            OneShieldExt.getInstance().initialize(app, true, object : ResultListener<OneShieldResult> {
                override fun onResult(result: Result<OneShieldResult>) {
                    token = result.getOrThrow().deviceIdToken
                }
            })
            // Android starts the service the SDK asked for, then delivers its broadcast.
            Robolectric.buildService(ShieldService::class.java, shadowOf(app).nextStartedService)
                .create().startCommand(0, 1)
            // Idling runs the work posted to the main thread, so the listener and the toast have
            // happened before the lines below read them.
            shadowOf(Looper.getMainLooper()).idle()
            println("Device token: $token")
            println("Threat report the server decrypted: ${server.next(OneShieldServer.HARMFUL)}")
            println("Alert shown: ${ShadowToast.getTextOfLatestToast()}")

            // One config object is passed to both repositories, so the profile upload and the
            // pattern store run with the same settings.
            val config = TestConfig()
            RemoteRepository(app, config).save(DeviceProfile("example-encrypted-profile"), object : ResultListener<Unit> {
                override fun onResult(result: Result<Unit>) {}
            })
            println("Device profile the server received: ${server.next(OneShieldServer.PROFILE)}")

            val patterns = PatternRepository(app, config)
            patterns.save(DeviceTokenId("", "example-uid"), object : ResultListener<Unit> {
                override fun onResult(result: Result<Unit>) = println("Pattern saved: ${result.isSuccess}")
            })
            patterns.load(object : one.module.oneshield.UIDController.UidResultListener {
                override fun onResult(result: Result<Any>) = println("Pattern loaded: ${result.getOrNull()}")
            })
        }
    }
}
