/*
 * Turns a semicolon-separated input into a minute-based token of the form hexHmac.uuid. The HMAC
 * key is the whole input with its semicolons removed, and the message is the current count of
 * minutes since the epoch. Results and errors both go to the listener.
 */
package one.module.oneshield.storage.encrypt

import android.util.Log
import one.module.oneshield.detect.toHexString
import one.module.oneshield.face.ResultListener

class DeviceTokenEncryptor(private val generator: HmacGenerator) : Encryptor {
    override fun encrypt(data: String, listener: ResultListener<String>) {
        try {
            // This is the text after the last semicolon. If there is no semicolon, it is the whole
            // input.
            val uuid = data.split(";").last()
            val key = data.replace(";","")
            // Whole minutes, so the token changes once a minute. For example, 1,700,000,000,000 ms
            // gives counter 28,333,333.
            val counter = (System.currentTimeMillis() / 1000) / 60
            val h1code = generator.computeHmac(key, counter).toHexString()
            Log.e("ttt", "DeviceTokenIdEncrypt H1 : $h1code ;;; counter : $counter")
            if (h1code.isEmpty()) listener.onResult(Result.failure(Exception("Can't generate T-OTP value")))
            else {
                val deviceTokenId = "$h1code.$uuid"
                Log.e("ttt", "DeviceTokenIdEncrypt deviceTokenId : $deviceTokenId")
                listener.onResult(Result.success(deviceTokenId))
            }
        } catch (e: Exception) {
            listener.onResult(Result.failure(e))
        }
    }
}
