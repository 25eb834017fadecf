/*
 * A process-wide singleton starts ShieldService and hands its broadcast result to a listener.
 * initialize registers a non-exported receiver for ShieldService.ACTION. It then stops a running
 * ShieldService, if one is found, and starts it again with the debug flag as an extra. When the
 * receiver gets a RESULT_OK broadcast, it wraps resultValue in a OneShieldResult, passes it to
 * mListener and unregisters itself. If the start is refused, registration and the flag are rolled
 * back and the failure goes to the listener.
 */
package one.module.oneshield

import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import one.module.oneshield.face.ResultListener
import one.module.oneshield.service.ShieldService
import one.module.oneshield.storage.model.OneShieldResult

class OneShieldExt {

    private var initialized = false
    var mListener: ResultListener<OneShieldResult>? = null

    private val resultReceiver = ResultReceiver()

    fun initialize(context: Context, isDebug: Boolean, listener: ResultListener<OneShieldResult>) {
        // The flag is set before any work, so later calls stop here, and their listener is ignored,
        // unless the start below was refused.
        if (initialized) return
        initialized = true
        mListener = listener
        val filter = IntentFilter(ShieldService.ACTION)
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; ContextCompat applies the
        // flag on every API level.
        ContextCompat.registerReceiver(
            context,
            resultReceiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        Log.e("ttt", "initialize")

        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var serviceRunning = false
        // The loop compares class names and stops at the first match.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (ShieldService::class.java.name == service.service.className) {
                serviceRunning = true
                break
            }
        }
        // A running instance is stopped first, so the startService call below starts the service
        // again.
        if (serviceRunning) {
            Log.e("ttt", "stopService")
            context.stopService(Intent(context, ShieldService::class.java))
        }

        try {
            Log.e("ttt", "connectService try")
            context.startService(Intent(context, ShieldService::class.java).apply {
                putExtra(KEY_IS_DEBUG, isDebug)
            })
        } catch (e: IllegalStateException) {
            Log.e("ttt", "connectService IllegalStateException")
            context.unregisterReceiver(resultReceiver)
            initialized = false
            listener.onResult(Result.failure(e))
        }
    }

    /**
     * 服务数据接收
     */
    inner class ResultReceiver : BroadcastReceiver() {
        /**
         * A missing intent or resultCode (default 0) is ignored and the receiver stays registered.
         * On RESULT_OK the receiver unregisters even when resultValue is absent, and then no
         * callback is made.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.getIntExtra("resultCode", 0) == Activity.RESULT_OK) {
                intent.getStringExtra("resultValue")?.let {
                    mListener?.onResult(Result.success(OneShieldResult(it)))
                }
                context?.unregisterReceiver(resultReceiver)
            }
        }
    }

    /**
     * getInstance always returns the holder's single instance, which the JVM creates on first use
     * of InstanceHolder.
     */
    companion object {

        /**
         * Key for whether to use debug mode
         */
        const val KEY_IS_DEBUG = "KEY_IS_DEBUG"

        /**
         * Get the singleton instance
         */
        @Keep
        @JvmStatic
        fun getInstance(): OneShieldExt = InstanceHolder.defaultInstance
    }

    /**
     * Singleton holder
     */
    private object InstanceHolder {
        /**
         * Singleton default instance
         */
        val defaultInstance = OneShieldExt()
    }
}
