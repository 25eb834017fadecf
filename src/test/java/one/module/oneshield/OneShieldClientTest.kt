/*
 * End-to-end Robolectric tests of the SDK's start through OneShieldExt and ShieldService against a
 * local OneShieldServer. A server is started before each test and closed after it. The tests check
 * token delivery, the harmful-report body, the broadcast, the toast and the process kill when a
 * tamper tool is installed.
 */
package one.module.oneshield

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import one.module.oneshield.service.ShieldService
import one.module.oneshield.storage.model.OneShieldResult
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import server.OneShieldServer

@RunWith(RobolectricTestRunner::class)
class OneShieldClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: OneShieldServer

    @Before
    fun setUp() {
        // startServer installs the key store provider, loads the native library and points the SDK
        // at the server through system properties.
        server = startServer()
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun initializeDeliversTokenReportsThreatsAndAlerts() {
        // In the background Android refuses to start the service; a later call may try again.
        val background = object : ContextWrapper(app) {
            override fun startService(service: Intent?) = throw IllegalStateException("app is in background")
        }
        var refused: Result<OneShieldResult>? = null
        OneShieldExt.getInstance().initialize(background, true, listener { refused = it })
        // The refusal reaches the listener as a failure rather than as a thrown exception. The !!
        // also requires that the listener ran before initialize returned.
        assertTrue(refused!!.isFailure)

        var token = ""
        OneShieldExt.getInstance().initialize(app, true, listener<OneShieldResult> { token = it.getOrThrow().deviceIdToken })
        // Robolectric only records the start. This line builds the service from the recorded
        // intent and runs its start command, and the looper then runs what it posted.
        Robolectric.buildService(ShieldService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()

        // 64 hex characters, a dot and a 32-character alphanumeric part, the same shape as the
        // hash-and-salt tokens in UIDControllerTest.
        assertTrue(token, Regex("[0-9a-f]{64}\\.[A-Za-z0-9]{32}").matches(token))
        // The last broadcast is addressed to the app's own package.
        assertEquals(app.packageName, shadowOf(app).broadcastIntents.last().`package`)
        val report = JSONObject(server.next(OneShieldServer.HARMFUL)!!)
        assertEquals(app.packageName, report.getString("application_id"))
        assertEquals(token, report.getString("device_id"))
        // Only integrity trips: this start runs with TestConfig, whose checksum is not that of the
        // shipped detect config, as DetectControllerTest shows.
        assertEquals("INTEGRITY,", report.getString("oneshied_policy"))
        // The toast shows "Alert " followed by the alert text that DetectControllerTest expects
        // for an integrity failure.
        assertEquals("Alert App integrity check failed, ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tamperToolTripsTamperAndKillsTheProcess() {
        // An installed tamper-tool package is what trips TAMPER.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.chelpus.luckypatcher" })
        Robolectric.buildService(ShieldService::class.java).create().startCommand(0, 1)

        val report = JSONObject(server.next(OneShieldServer.HARMFUL)!!)
        assertEquals("INTEGRITY,TAMPER,", report.getString("oneshied_policy"))
        // Mode "2" is the level at which the process gets killed.
        assertEquals("2", report.getString("oneshield_action_mode"))
        // ProcessKiller waits a second before it kills the app's process.
        val deadline = System.currentTimeMillis() + 5000
        // The kill happens later on a background coroutine, so the test polls every 50 ms for up
        // to five seconds.
        while (!ShadowProcess.wasKilled(android.os.Process.myPid()) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
