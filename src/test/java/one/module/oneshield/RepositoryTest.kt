/*
 * Robolectric tests of the storage repositories. RemoteRepository must upload a profile to the
 * local server and report a failure once the server is gone. PatternRepository and KeyRepository
 * must each read back what they saved, and a missing AndroidKeyStore provider must surface as
 * failures through the listeners. The load helper expects repositories to answer before load
 * returns.
 */
package one.module.oneshield

import java.security.Security
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import one.module.oneshield.UIDController.UidResultListener
import one.module.oneshield.storage.model.DeviceProfile
import one.module.oneshield.storage.model.DeviceTokenId
import one.module.oneshield.storage.repository.BaseRepository
import one.module.oneshield.storage.repository.KeyRepository
import one.module.oneshield.storage.repository.PatternRepository
import one.module.oneshield.storage.repository.RemoteRepository
import one.module.oneshield.utils.TestConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.OneShieldServer

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * loaded!! throws if the listener has not run by the time load returns, so the helper only
     * fits repositories that answer synchronously.
     */
    private fun load(repository: BaseRepository<Any>): Result<Any> {
        var loaded: Result<Any>? = null
        repository.load(object : UidResultListener {
            override fun onResult(result: Result<Any>) {
                loaded = result
            }
        })
        return loaded!!
    }

    @Test
    fun remoteRepositoryUploadsTheProfileOverMutualTls() {
        // The save listener may run on another thread, so results pass through a blocking queue
        // and are polled with a timeout.
        val saved = LinkedBlockingQueue<Result<Unit>>()
        // use closes the server when the block ends, which is what makes the second upload fail.
        startServer().use { server ->
            RemoteRepository(app, TestConfig()).save(DeviceProfile("encrypted-profile"), listener { saved.add(it) })
            assertEquals("encrypted-profile", JSONObject(server.next(OneShieldServer.PROFILE)!!).getString("device_profile"))
            assertTrue(saved.poll(10, TimeUnit.SECONDS)!!.isSuccess)
        }
        // With the server gone, the listener learns of the failure.
        RemoteRepository(app, TestConfig()).save(DeviceProfile("encrypted-profile"), listener { saved.add(it) })
        // The poll waits up to 40 seconds for the failed connection to report.
        assertTrue(saved.poll(40, TimeUnit.SECONDS)!!.isFailure)
    }

    @Test
    fun repositoriesLoadWhatWasSavedUnderTheKeyTheyRead() {
        keystore.AndroidKeyStoreProvider.install()
        // Before anything is saved, the load succeeds with an empty DeviceTokenId rather than
        // failing.
        assertEquals(DeviceTokenId("", ""), load(PatternRepository(app, TestConfig())).getOrThrow())
        for (repository in listOf(PatternRepository(app, TestConfig()), KeyRepository(app, TestConfig()))) {
            // Each repository stores its own class name, so a read-back value shows which
            // repository wrote it.
            val value = repository.javaClass.simpleName
            repository.save(DeviceTokenId("", value), listener { it.getOrThrow() })
            assertEquals(DeviceTokenId("", value), load(repository).getOrThrow())
        }
    }

    @Test
    fun storageFailureReachesTheListener() {
        // Security providers are process-wide. The other tests reinstall the provider before using
        // the key store.
        Security.removeProvider("AndroidKeyStore")
        val repository = PatternRepository(app, TestConfig())
        var saved: Result<Unit>? = null
        repository.save(DeviceTokenId("", "value"), listener { saved = it })
        assertTrue(saved!!.isFailure)
        // Load fails as well, through the listener, rather than by throwing.
        assertTrue(load(repository).isFailure)
    }
}
