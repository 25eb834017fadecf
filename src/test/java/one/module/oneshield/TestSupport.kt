package one.module.oneshield

import java.io.File
import keystore.AndroidKeyStoreProvider
import one.module.oneshield.face.ResultListener
import server.OneShieldServer

/** What the device and the app's setup provide: the key store, the native library and the server. */
fun startServer(): OneShieldServer {
    AndroidKeyStoreProvider.install()
    System.loadLibrary("mtls-lib")
    val server = OneShieldServer.start()
    System.setProperty("oneshield.url", server.url)
    System.setProperty("oneshield.keyPass", OneShieldServer.PASSWORD)
    System.setProperty("javax.net.ssl.trustStore", File(OneShieldServer.KEYS, "truststore.p12").path)
    System.setProperty("javax.net.ssl.trustStorePassword", OneShieldServer.PASSWORD)
    return server
}

fun <T> listener(block: (Result<T>) -> Unit) = object : ResultListener<T> {
    override fun onResult(result: Result<T>) = block(result)
}
