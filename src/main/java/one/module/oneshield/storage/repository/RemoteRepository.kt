/*
 * Repository that forwards device profiles to the remote store built lazily by BaseRepository.
 */
package one.module.oneshield.storage.repository

import android.content.Context
import one.module.oneshield.face.ResultListener
import one.module.oneshield.storage.model.DeviceProfile
import one.module.oneshield.utils.SdkConfig

class RemoteRepository(
    context: Context,
    sdkConfig: SdkConfig
) : BaseRepository<Any>(context, sdkConfig) {
    override fun save(data: Any, listener: ResultListener<Unit>) {
        // Data other than a DeviceProfile throws ClassCastException here, before the remote store
        // is touched or the listener called.
        val model = data as DeviceProfile
        remoteStorage.value.save(model, listener)
    }

    override fun load(listener: ResultListener<Any>) {
    }
}
