/*
 * Shared base for repositories that holds the storage back ends a subclass may use, each built
 * lazily on first access so an unused back end is never created. Subclasses implement save and
 * load themselves and reach the preference-based pattern store through getPatternStorage, or the
 * remote store through remoteStorage.value, which chains RemoteStorage to a fresh
 * DeviceProfileRemoteStorage.
 */
package one.module.oneshield.storage.repository

import android.content.Context
import kotlin.reflect.KClass
import one.module.oneshield.storage.DataStore
import one.module.oneshield.storage.encrypt.StubEncryptor
import one.module.oneshield.storage.local.LazyStubStorage
import one.module.oneshield.storage.local.pattern.EncryptedPrefs
import one.module.oneshield.storage.local.pattern.PatternStore
import one.module.oneshield.storage.remote.DeviceProfileRemoteStorage
import one.module.oneshield.storage.remote.RemoteStorage
import one.module.oneshield.utils.SdkConfig

abstract class BaseRepository<Model>(
    context: Context,
    val sdkConfig: SdkConfig
): DataStore<Model> {
    private val fileStorage: LazyStubStorage<Model> by lazy {
        LazyStubStorage()
    }
    /**
     * The first read of value builds the whole RemoteStorage chain; later reads return that same
     * instance.
     */
    val remoteStorage: Lazy<RemoteStorage<Model>> = lazy {
        RemoteStorage(context, sdkConfig, DeviceProfileRemoteStorage(context, sdkConfig))
    }

    private val encryptor = lazy { StubEncryptor() }

    private val patternStorage: Lazy<PatternStore> = lazy {
        // Only the encrypted preferences storage is implemented
        val storageClass: KClass<out PatternStore> = EncryptedPrefs::class
        // storageClass is fixed to EncryptedPrefs, so the first branch is the one taken and the
        // exception below is not reached as the code stands.
        when (storageClass) {
            EncryptedPrefs::class -> {
                EncryptedPrefs(context)
            }
            else -> {
                throw Exception("There are no class storage implemented")
            }
        }
    }

    fun getPatternStorage(): PatternStore = patternStorage.value
}
