/*
 * Sends JSON bodies to the server named by sdkConfig.url over an OkHttp client whose socket
 * factory and trust manager come from MTLSHelper. Both public post methods pick a path from
 * Config.INSTANCE and hand off to sendRequest. sendRequest builds a new client for every call and
 * enqueues the request asynchronously, so the outcome reaches the ResponseCallback through
 * CallbackAdapter rather than as a return value.
 */
package one.module.oneshield.network

import android.content.Context
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import one.moulde.mtls.MTLSHelper
import one.module.oneshield.utils.Config
import one.module.oneshield.utils.ProdConfig
import one.module.oneshield.utils.SdkConfig
import java.util.concurrent.TimeUnit

/**
 * Client for handling mTLS-secured API communications
 */
class MtlsApiClient(
    private val context: Context,
    private val sdkConfig: SdkConfig,
) : RequestCallback {

    override fun postDeviceProfile(
        jsonRequestBody: String,
        callback: ResponseCallback,
    ) {
        sendRequest(jsonRequestBody
            , Config.INSTANCE.pathDeviceProfile()
            , "POST"
            , callback
        )
    }

    override fun postHarmfulCallback(
        jsonRequestBody: String,
        callback: ResponseCallback,
    ) {
        sendRequest(jsonRequestBody
            , Config.INSTANCE.pathCallbackHarmful()
            , "POST"
            , callback
        )
    }

    private fun sendRequest(
        body: String?,
        path: String,
        method: String,
        callback: ResponseCallback,
    ) {
        val JSON = "application/json".toMediaTypeOrNull()
        val connectTimeoutSeconds: Long = 30
        val builder: OkHttpClient.Builder = OkHttpClient.Builder().connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
        // The second argument is true for any config that is not a ProdConfig.
        val mtlsHelper = MTLSHelper(context, sdkConfig !is ProdConfig)
        builder.sslSocketFactory(mtlsHelper.sslSocketFactory, mtlsHelper.trustManager)
        val client = builder.build()
        // This check runs after the client is built and outside the async call, so a POST with a
        // null body throws straight to the caller and the callback is never invoked.
        if (method == "POST" && body == null) throw Throwable("Please add request body")
        var requestBody: RequestBody? = null
        if (body != null) requestBody = body.toRequestBody(JSON)
        // The URL is plain string concatenation, so sdkConfig.url and the path must agree on the
        // joining slash.
        val request: Request = Request.Builder().url(sdkConfig.url + path).method(method, requestBody).build()
        val call = client.newCall(request)
        call.enqueue(CallbackAdapter(callback))
    }

}
