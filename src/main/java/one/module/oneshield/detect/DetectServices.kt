/*
 * Sends a report to the harmful-callback endpoint through a RequestCallback, which by default is
 * an MtlsApiClient built from the context and SDK config. The report is a JSON object of three
 * fields. The outcome reaches the caller's ResultListener asynchronously through a
 * ResponseCallback.
 */
package one.module.oneshield.detect

import android.content.Context
import okhttp3.Response
import one.module.oneshield.face.ResultListener
import one.module.oneshield.network.MtlsApiClient
import one.module.oneshield.network.RequestCallback
import one.module.oneshield.network.ResponseCallback
import one.module.oneshield.utils.SdkConfig
import org.json.JSONObject

internal class DetectServices(
    context: Context,
    val sdkConfig: SdkConfig,
    val apiService: RequestCallback = MtlsApiClient(
        context, sdkConfig
    )
) {
    /**
     * Posts the report to the harmful-callback path; the listener learns whether the server
     * accepted it, or gets the failure.
     */
    fun report(param: Param, listener: ResultListener<Boolean>) {
        val body = JSONObject(
            mapOf(
                "en_key" to param.enKey,
                "challenge" to param.challenge,
                "signature" to param.signature
            )
        ).toString()
        apiService.postHarmfulCallback(body, object : ResponseCallback {
            override fun onResponse(response: Response) {
                // Success here means only that the call completed; a non-2xx status is passed on
                // as success(false), not as a failure.
                listener.onResult(Result.success(response.isSuccessful))
            }

            override fun onError(throwable: Throwable) {
                listener.onResult(Result.failure(throwable))
            }
        })
    }
}
