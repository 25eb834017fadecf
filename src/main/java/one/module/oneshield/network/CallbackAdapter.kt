package one.module.oneshield.network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Hands OkHttp's outcome of a call to a ResponseCallback: a response to onResponse, a failure to
 * onError. The response is closed once the callback has seen it.
 */
class CallbackAdapter(private val callback: ResponseCallback) : Callback {
    override fun onResponse(call: Call, response: Response) {
        response.use { callback.onResponse(it) }
    }

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e)
    }
}
