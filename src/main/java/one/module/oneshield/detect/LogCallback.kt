/*
 * Logs each harmful-callback response or failure at error level and does nothing else, for
 * fire-and-forget posts.
 */
package one.module.oneshield.detect

import android.util.Log
import one.module.oneshield.network.ResponseCallback
import okhttp3.Response

class LogCallback : ResponseCallback {
    override fun onError(throwable: Throwable) {
        Log.e("Harmful callback", "onFailure: ",throwable)
    }

    override fun onResponse(response: Response) {
        Log.e("Harmful callback", "onSuccess: $response")
    }
}
