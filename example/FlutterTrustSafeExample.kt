import android.os.Looper
import com.example.flutter_trust_safe.FlutterTrustSafePlugin
import device.info.DeviceInfoCollector
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Flutter plugin as a Flutter app's engine runs it, with Robolectric doing Android's part and
 * the stand-ins in stubs/ for Flutter's engine and the token SDK. Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner::class)
class FlutterTrustSafeExample {

    /** The engine's side: keeps each channel's handler and prints what the plugin sends it. */
    private class Engine : BinaryMessenger {
        private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

        override fun send(channel: String, method: String, arguments: Any?) =
            println("Plugin sent \"$method\" on $channel: $arguments")

        override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }

        /** Routes a Dart call to the handler the plugin set on the channel and prints its answer. */
        fun call(method: String, arguments: Map<String, Any?>? = null) {
            handlers.getValue("flutter_trust_safe").onMethodCall(MethodCall(method, arguments),
                object : MethodChannel.Result {
                    override fun success(result: Any?) = println("$method answered: $result")
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        println("$method answered error $errorCode: $errorMessage")
                    override fun notImplemented() = println("$method answered: not implemented")
                })
            // The plugin posts its "initToken" call to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val engine = Engine()
        FlutterTrustSafePlugin().onAttachedToEngine(FlutterPluginBinding(app, engine))

        val keys = mapOf("domain" to "trust.example.com", "access" to "example-access")
        engine.call("getPlatformVersion")
        engine.call("initDataVisor", keys + mapOf("accessSecret" to "example-secret",
            "userData" to hashMapOf("username" to "ann", "userId" to "1")))
        engine.call("initDataVisor", keys + mapOf("accessSecret" to "example-secret",
            "userData" to hashMapOf("username" to "bob", "userId" to "2")))
        engine.call("getDeviceToken")
        engine.call("initDataVisor", keys)
        engine.call("getBatteryLevel")
        println("Device information the token is derived from: ${DeviceInfoCollector.collectBasicInfo(app).toSortedMap()}")
    }
}
