/*
 * Connects a Flutter method channel named "flutter_trust_safe" to the DVTokenClient singleton and
 * answers requests for the platform version, the device token and initialization. Either
 * registerWith or onAttachedToEngine must run first, because both set the lateinit context and
 * channel that onMethodCall and the token listener read. For "initDataVisor", the call arguments
 * go through initToken, which checks them, keeps only username and userId, sets the custom domain
 * and returns the token straight away. A token delivered later to the callback is posted to the
 * main thread and sent to Dart as an "initToken" call.
 */
package com.example.flutter_trust_safe

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.datavisor.vangogh.face.DVTokenClient
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.util.HashMap

/** FlutterTrustSafePlugin */
class FlutterTrustSafePlugin: FlutterPlugin, MethodCallHandler {

  /**
   * Set by either registration path; reading it before then throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var context: Context
  private lateinit var channel: MethodChannel

  companion object {

    /** Plugin registration. */
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "flutter_trust_safe")
      val plugin = FlutterTrustSafePlugin()
      channel.setMethodCallHandler(plugin)
      plugin.context = registrar.context().applicationContext
      plugin.channel = channel
    }
  }


  @Throws(Exception::class)
  private fun initToken(context: Context, domain: String?, userDataMap: HashMap<String, String>?,
                        access: String?, accessSecret: String?, listener: ((tk: String) -> Unit)?): String {

    // Empty strings are rejected the same as null, while userDataMap itself may be null.
    if (domain.isNullOrEmpty()
            || access.isNullOrEmpty()
            || accessSecret.isNullOrEmpty()) {
      throw Exception("missing data to init code")
    }

    // Copies only the two known keys, so {username: a, email: b} becomes {username: a}; a null map
    // stays null rather than becoming empty.
    val customerData: MutableMap<String, String>? = userDataMap?.let { userMap ->
      val newMap = HashMap<String, String>()
      userMap["username"]?.let { newMap["username"] = it }
      userMap["userId"]?.let { newMap["userId"] = it }
      newMap
    }

    DVTokenClient.getInstance(context).setDVCustomDomain(domain)

    // The callback's second argument is ignored, and tk!! throws if the callback delivers a null
    // token.
    return DVTokenClient.getInstance(context)
            .initAndGetToken(access, accessSecret, customerData) { tk, _ ->
              listener?.invoke(tk!!)
            }
  }

  private fun getDeviceToken(context: Context): String {
    return DVTokenClient.getInstance(context).dvToken
  }


  override fun onAttachedToEngine(binding: FlutterPluginBinding) {
    channel = MethodChannel(binding.binaryMessenger, "flutter_trust_safe")
    context = binding.applicationContext
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
      "getDeviceToken" -> try {
        result.success(getDeviceToken(context.applicationContext))
      } catch (e: Exception) {
        result.error("ERROR-TOKEN", e.message ?: "", null)
      }
      "initDataVisor" -> try {
        val domain = call.argument<String>("domain")
        val access = call.argument<String>("access")
        val accessSecret = call.argument<String>("accessSecret")
        val userData = call.argument<HashMap<String,String>>("userData")
        val mainHandler = Handler(Looper.getMainLooper())

        // The listener posts to the main looper because Flutter requires channel.invokeMethod to
        // run on the platform thread.
        val token = initToken(context.applicationContext, domain, userData, access, accessSecret) { tk ->
          mainHandler.post {
            channel.invokeMethod("initToken", tk)
          }
        }
        // Replies with the token returned synchronously; any token from the callback reaches Dart
        // separately.
        result.success(token)

      } catch (e: Exception) {
        e.printStackTrace()
        result.error("ERROR-INIT", e.message ?: "", null)
      }
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    // Only the handler is cleared; the channel field keeps its reference.
    channel.setMethodCallHandler(null)
  }
}
