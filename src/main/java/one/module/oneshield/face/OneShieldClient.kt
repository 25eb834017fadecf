/*
 * Starts the SDK. initialize loads the native library, picks TestConfig or ProdConfig from the
 * debug flag and generates the device token. It then runs DetectController.checkAndReport with the
 * profile's signature hash, and hands the token to the caller's listener. Detection feeds two
 * listeners: alert text becomes a toast, and a true action result starts ProcessKiller on a
 * background coroutine. One instance is shared through getInstance.
 */
package one.module.oneshield.face

import android.content.Context
import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import one.module.oneshield.DeviceProfileController
import one.module.oneshield.ProcessKiller
import one.module.oneshield.ToastAlert
import one.module.oneshield.UIDController
import one.module.oneshield.detect.DetectController
import one.module.oneshield.detect.DetectServices
import one.module.oneshield.detect.anti_hooking.FridaDetector
import one.module.oneshield.detect.anti_tampering.PatcherDetector
import one.module.oneshield.storage.model.OneShieldResult
import one.module.oneshield.utils.ProdConfig
import one.module.oneshield.utils.SdkConfig
import one.module.oneshield.utils.TestConfig

/**
 * The SDK's start inside ShieldService: builds the device token, checks the device and reports
 * threats, then hands the token to the listener. Reached through getInstance.
 */
class OneShieldClient {

    /**
     * The listener is only ever given a success. Exceptions from the earlier steps propagate to
     * the caller instead.
     */
    fun initialize(context: Context, isDebug: Boolean, listener: ResultListener<OneShieldResult>) {
        // Config and DeviceProfileController call into the native library.
        System.loadLibrary("mtls-lib")
        val config: SdkConfig = if (isDebug) TestConfig() else ProdConfig()
        val token = UIDController(context, config).generateDeviceTokenId()
        // The profile is used here only for signatureHash, which checkAndReport receives as the
        // signature to check.
        val profile = DeviceProfileController(context, config)
        DetectController(
            context, config, DetectServices(context, config), FridaDetector(context), PatcherDetector(context)
        ).checkAndReport(
            context, profile.signatureHash, token, context.packageName,
            object : ResultListener<String> {
                override fun onResult(result: Result<String>) {
                    // A failed alert result shows nothing.
                    result.onSuccess { ToastAlert(context, it).show() }
                }
            },
            object : ResultListener<Boolean> {
                override fun onResult(result: Result<Boolean>) {
                    // A failure or false leaves the process running. Only an explicit true acts.
                    if (result.getOrNull() == true) {
                        // The new scope is not tied to any lifecycle, so the kill runs on a
                        // Default dispatcher thread rather than the caller's.
                        CoroutineScope(Dispatchers.Default).launch { ProcessKiller(context).killProcess() }
                    }
                }
            }
        )
        // The token is reported after checkAndReport returns, whatever detection found.
        listener.onResult(Result.success(OneShieldResult(token)))
    }

    companion object {
        /**
         * Get the singleton instance
         */
        @Keep
        @JvmStatic
        fun getInstance(): OneShieldClient = InstanceHolder.defaultInstance
    }

    /**
     * The holder is initialized on first access by JVM class initialization, so the instance is
     * created once, at the first getInstance call.
     */
    private object InstanceHolder {
        val defaultInstance = OneShieldClient()
    }
}
