/*
 * Sends a device profile to the server: save wraps the profile's encrypted data in a JSON body and
 * posts it through the injected RequestCallback, which defaults to an MtlsApiClient built from the
 * context and SDK config. The outcome reaches the ResultListener asynchronously, only once the
 * callback fires, and is never returned from save itself.
 */
package one.module.oneshield.storage.remote

import android.content.Context
import android.util.Log
import okhttp3.Response
import one.module.oneshield.face.ResultListener
import one.module.oneshield.network.MtlsApiClient
import one.module.oneshield.network.RequestCallback
import one.module.oneshield.network.ResponseCallback
import one.module.oneshield.storage.DataStore
import one.module.oneshield.storage.model.DeviceProfile
import one.module.oneshield.utils.SdkConfig
import org.json.JSONObject

class DeviceProfileRemoteStorage(
    context: Context,
    val sdkConfig: SdkConfig,
    private val apiService: RequestCallback = MtlsApiClient(context, sdkConfig)
) : DataStore<DeviceProfile> {
    override fun save(data: DeviceProfile, listener: ResultListener<Unit>) {
        // The body is a one-key JSON object, so a profile whose encryptedData is x is sent as
        // {"device_profile": x}, with JSONObject doing any string escaping.
        val requestBody = JSONObject(
            mapOf(
                "device_profile" to data.encryptedData,
            )
        ).toString()
        // The response and any error are logged under the "DeviceProfile" tag and handed to the
        // listener; a response other than 2xx is a failure.
        apiService.postDeviceProfile(requestBody, object : ResponseCallback {
            override fun onResponse(response: Response) {
                Log.e("DeviceProfile", "onSuccess: $response")
                // runCatching turns the IllegalStateException from check into Result.failure, so a
                // 404 reply reaches the listener as a failure whose message is "HTTP 404".
                listener.onResult(runCatching { check(response.isSuccessful) { "HTTP ${response.code}" } })
            }
            override fun onError(throwable: Throwable) {
                Log.e("DeviceProfile", "onFailure: ${throwable.message}")
                listener.onResult(Result.failure(throwable))
            }

        })
    }

    override fun load(listener: ResultListener<DeviceProfile>) {

    }
}
