/*
 * Robolectric tests that drive FlutterTrustSafePlugin through a recording BinaryMessenger.
 * Outgoing invocations land in sent, and handler registrations land in handlers. The call helper
 * routes a method call to the handler kept for "flutter_trust_safe" and captures the reply in an
 * Answer. The tests cover token posting by initDataVisor, a rejected init, unknown methods,
 * registerWith and detaching.
 */
package com.example.flutter_trust_safe

import android.content.Context
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlutterTrustSafePluginTest {

    /** What reached the engine's side: channel, method, arguments. */
    private val sent = mutableListOf<Triple<String, String, Any?>>()
    /** The handler the engine keeps under each channel's name. */
    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    /**
     * The messenger is the only link between the plugin and the test. Nothing reaches a real
     * engine.
     */
    private val messenger = object : BinaryMessenger {
        override fun send(channel: String, method: String, arguments: Any?) {
            sent += Triple(channel, method, arguments)
        }

        override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
            // A null handler removes the channel's entry, which the detach test relies on.
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }
    }
    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh plugin, sent
     * list and handler map.
     */
    private val plugin = FlutterTrustSafePlugin()

    /**
     * Keeps whichever of the three replies the plugin gives. For an error, only the code is kept.
     */
    private class Answer : MethodChannel.Result {
        var value: Any? = null
        var errorCode: String? = null
        var notImplemented = false
        override fun success(result: Any?) { value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { this.errorCode = errorCode }
        override fun notImplemented() { notImplemented = true }
    }

    @Before
    fun attach() {
        // Attaching registers the channel handler that call needs; getValue throws if no handler
        // is kept.
        plugin.onAttachedToEngine(FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
    }

    /** A Dart call, routed as the engine routes it: to the handler kept for the plugin's channel. */
    private fun call(method: String, arguments: Map<String, Any?>? = null) =
        Answer().also { handlers.getValue("flutter_trust_safe").onMethodCall(MethodCall(method, arguments), it) }

    private fun initDataVisor(userData: HashMap<String, String>): Answer {
        val answer = call("initDataVisor", hashMapOf("domain" to "trust.example.com", "access" to "ak-1",
            "accessSecret" to "sk-1", "userData" to userData))
        // Running the main looper's pending work lets anything the plugin posts there, such as the
        // initToken send, happen before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    @Test
    fun initDataVisorPostsTokenAndGetDeviceTokenAnswersIt() {
        val first = initDataVisor(hashMapOf("username" to "ann", "userId" to "1"))
        val second = initDataVisor(hashMapOf("username" to "bob", "userId" to "2"))
        // Only the first call's error is checked, not its value.
        assertEquals(null, first.errorCode)
        // Each successful init sends exactly one message, so two calls give two sends.
        assertEquals(2, sent.size)
        sent.forEach { (channel, method, _) ->
            assertEquals("flutter_trust_safe", channel)
            assertEquals("initToken", method)
        }
        val token1 = sent[0].third as String
        val token2 = sent[1].third as String
        // The token is 64 lowercase hex characters.
        assertTrue(token1.matches(Regex("[0-9a-f]{64}")))
        // Each call, here with different user data, yields a new token.
        assertNotEquals(token1, token2)
        // The call answers the token held before it; the new one arrives as "initToken".
        assertEquals(token1, second.value)
        assertEquals(token2, call("getDeviceToken").value)
    }

    @Test
    fun initDataVisorWithoutSecretAnswersErrorInit() {
        // Without accessSecret and userData the reply is an error at once, before the looper runs.
        val answer = call("initDataVisor", hashMapOf("domain" to "trust.example.com", "access" to "ak-1"))
        assertEquals("ERROR-INIT", answer.errorCode)
        shadowOf(Looper.getMainLooper()).idle()
        // A rejected init posts no token, even after pending work has run.
        assertTrue(sent.isEmpty())
    }

    @Test
    fun unknownMethodAnswersNotImplemented() {
        // An unknown method gets notImplemented, not an error reply.
        assertTrue(call("noSuchMethod").notImplemented)
    }

    @Test
    fun pluginStartedThroughRegisterWithAnswersOnItsChannel() {
        // Clearing the map ensures that the handler found next comes from registerWith, not from
        // the attach in setUp.
        handlers.clear()
        FlutterTrustSafePlugin.registerWith(object : PluginRegistry.Registrar {
            override fun messenger() = messenger
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        assertEquals("Android 15", call("getPlatformVersion").value)
    }

    @Test
    fun detachingRemovesTheHandler() {
        // Detaching with a binding on the same messenger sets a null handler, which empties the
        // map.
        plugin.onDetachedFromEngine(FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        assertTrue(handlers.isEmpty())
    }
}
