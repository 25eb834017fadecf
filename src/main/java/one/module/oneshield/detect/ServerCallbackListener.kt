/*
 * On a successful result, records the string in a shared Ref and joins the client id, nonce and
 * that string with dots. It then posts the joined string as callback_info to the harmful-callback
 * endpoint via the controller's repository and only logs the reply. Failures are ignored.
 */
package one.module.oneshield.detect

import android.util.Log
import kotlin.jvm.internal.Ref
import one.module.oneshield.face.ResultListener
import org.json.JSONObject

internal class ServerCallbackListener(
    private val controller: DetectController,
    private val resultRef: Ref.ObjectRef<String>,
    private val clientId: String,
    private val nonce: String
) :ResultListener<String>{
    override fun onResult(result: Result<String>) {
        if (result.isSuccess){
            resultRef.element = result.getOrNull() ?: ""
            // For example, client "c1", nonce "n9" and result "x" give "c1.n9.x".
            val callBackToServer = "$clientId.$nonce.${resultRef.element}"
            Log.e("DetectController","callBackToServer= $callBackToServer : callBackEncrypt = ${controller.jsonCipher.value}")
            val request = DetectRequest(callBackToServer)
            // Request body: {"callback_info": <encrypted data>}
            val body = JSONObject(mapOf("callback_info" to request.encryptedData)).toString()
            controller.repository.apiService.postHarmfulCallback(body, LogCallback())
        }
    }

}
