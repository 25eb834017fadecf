/*
 * Repository that writes DeviceTokenId entries into the pattern store from BaseRepository and
 * reads a value back. Both paths report through the listener: save sends Result.success(Unit)
 * after put returns, and load wraps the stored value in a new DeviceTokenId sent to a
 * UidResultListener.
 */
package one.module.oneshield.storage.repository

import android.content.Context
import one.module.oneshield.UIDController.UidResultListener
import one.module.oneshield.face.ResultListener
import one.module.oneshield.storage.model.DeviceTokenId
import one.module.oneshield.utils.SdkConfig

class KeyRepository(
    context: Context,
    sdkConfig: SdkConfig
) : BaseRepository<Any>(context, sdkConfig) {
    override fun save(data: Any, listener: ResultListener<Unit>) {
        // data must be a DeviceTokenId; any other type throws ClassCastException outside the try
        // and never reaches the listener.
        val model = data as DeviceTokenId
        try {
            // An exception thrown by the store is caught below and handed to the listener as a
            // failure instead of propagating.
            getPatternStorage().put(model.key, model.value)
            listener.onResult(Result.success(Unit))
        } catch (error: Exception) {
            listener.onResult(Result.failure(error))
        }
    }

    override fun load(listener: ResultListener<Any>) {
        // A listener that is not a UidResultListener makes the cast throw ClassCastException; the
        // catch casts again, so that exception escapes to the caller.
        try {
            val uid = getPatternStorage().get("", "")
            (listener as UidResultListener).onResult(Result.success(DeviceTokenId("", uid)))
        } catch (error: Exception) {
            (listener as UidResultListener).onResult(Result.failure(error))
        }
    }
}
