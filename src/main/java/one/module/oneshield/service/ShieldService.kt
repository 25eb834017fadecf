/*
 * A started Android service that runs OneShieldClient initialization for each start intent and
 * reports the resulting device id token back to its own app. The debug flag comes from the intent
 * extra and defaults to true. On success the token is stored in a field and broadcast under ACTION
 * with resultCode RESULT_OK and resultValue set to the token. A failure sends no broadcast at all.
 */
package one.module.oneshield.service

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import one.module.oneshield.OneShieldExt
import one.module.oneshield.face.OneShieldClient
import one.module.oneshield.face.ResultListener
import one.module.oneshield.storage.model.OneShieldResult

class ShieldService : Service() {

    companion object {
        /**
         * Used as the broadcast action, and setPackage keeps that broadcast inside this app's
         * package.
         */
        const val ACTION = "one.module.oneshield.service.ShieldService"
    }

    private var token = ""
    /**
     * Set on each start so the result log can report how many milliseconds initialization took.
     */
    private var currentTime = 0L

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        Log.e("ttt", "onStartCommand: ")
        if (intent != null) {
            val isDebug = intent.getBooleanExtra(OneShieldExt.KEY_IS_DEBUG, true)
            currentTime = System.currentTimeMillis()


            OneShieldClient.getInstance().initialize(this, isDebug, object : ResultListener<OneShieldResult> {
                override fun onResult(result: Result<OneShieldResult>) {
                    Log.e("ttt", "success " + result.isSuccess + " time =: " + (System.currentTimeMillis() - currentTime))
                    if (result.isFailure) {

                    } else {
                        // A success whose result or token is null still broadcasts, with an empty
                        // string as the value.
                        token = result.getOrNull()?.deviceIdToken ?: ""
                        val intent = Intent(ACTION).setPackage(packageName)
                        intent.putExtra("resultCode", Activity.RESULT_OK)
                        intent.putExtra("resultValue", token)
                        sendBroadcast(intent)
                        Log.e("ttt", "onResult: ${result.getOrNull()?.deviceIdToken}")
                    }
                }
            })

        }

        // The system does not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
