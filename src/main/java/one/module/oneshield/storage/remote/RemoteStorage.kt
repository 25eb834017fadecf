/*
 * Generic DataStore that routes each save to a store for that model type; DeviceProfile is the
 * only type with a route, through the injected deviceProfileRemoteStorage.
 */
package one.module.oneshield.storage.remote

import android.content.Context
import one.module.oneshield.face.ResultListener
import one.module.oneshield.storage.DataStore
import one.module.oneshield.storage.model.DeviceProfile
import one.module.oneshield.utils.SdkConfig

open class RemoteStorage<Model>(
    context: Context,
    val sdkConfig: SdkConfig,
    private var deviceProfileRemoteStorage: DeviceProfileRemoteStorage
): DataStore<Model> {
    override fun save(model: Model, listener: ResultListener<Unit>) {
        // A model of any other type matches no branch, so nothing is sent and the listener is
        // never called.
        when(model) {
            is DeviceProfile -> {
                deviceProfileRemoteStorage.save(model, listener)
            }
        }
    }

    override fun load(listener: ResultListener<Model>) {
        TODO("Not yet implemented")
    }

}
