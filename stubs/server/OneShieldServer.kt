/*
 * Stand-in for the OneShield server, written for this project: HTTPS on a loopback port with
 * client-certificate auth (JDK HttpsServer), trusting only the test CA in stubs/server/keys that
 * signed res/raw's key stores. It serves the device-profile and harmful-callback paths, decrypts
 * each threat report for real (RSA private key -> AES key, then AES-GCM with the SDK key as IV) and
 * keeps what it received for the caller to print. Started by the example and the tests.
 */
package server

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsParameters
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Security
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import one.module.oneshield.utils.Config
import one.module.oneshield.utils.TestConfig
import org.json.JSONObject

class OneShieldServer private constructor(private val https: HttpsServer) : AutoCloseable {

    /** What each path received: the profile request as sent, each threat report decrypted. */
    private val received = mapOf(PROFILE to LinkedBlockingQueue<String>(), HARMFUL to LinkedBlockingQueue<String>())

    val url: String get() = "https://localhost:${https.address.port}"

    /** The next body that reached path, waiting up to ten seconds; null when none came. */
    fun next(path: String): String? = received.getValue(path).poll(10, TimeUnit.SECONDS)

    override fun close() = https.stop(0)

    private fun start(): OneShieldServer {
        https.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val path = exchange.requestURI.path
            val status = try {
                when (path) {
                    PROFILE -> received.getValue(PROFILE).add(JSONObject(body).toString(2))
                    HARMFUL -> received.getValue(HARMFUL).add(decryptReport(JSONObject(body)))
                    else -> throw NoSuchElementException(path)
                }
                200
            } catch (e: NoSuchElementException) {
                404
            } catch (e: Exception) {
                400
            }
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        https.start()
        return this
    }

    /** The RSA-encrypted signature holds the AES key; en_key and challenge are ciphertext and GCM tag. */
    private fun decryptReport(report: JSONObject): String {
        val decode = Base64.getMimeDecoder()
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE")
        rsa.init(Cipher.DECRYPT_MODE, reportKey)
        val aesKey = rsa.doFinal(decode.decode(report.getString("signature")))
        val aes = Cipher.getInstance("AES/GCM/NoPadding", "SunJCE")
        aes.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, TestConfig().key.toByteArray()))
        val sealed = decode.decode(report.getString("en_key")) + decode.decode(report.getString("challenge"))
        return JSONObject(String(aes.doFinal(sealed), Charsets.UTF_8)).toString(2)
    }

    companion object {
        /** Password of every key store in stubs/server/keys and res/raw. */
        const val PASSWORD = "oneshield-test"
        val KEYS = File("stubs/server/keys")
        val PROFILE: String by lazy { Config.INSTANCE.pathDeviceProfile() }
        val HARMFUL: String by lazy { Config.INSTANCE.pathCallbackHarmful() }

        private val reportKey by lazy { load("report.p12").getKey("report", PASSWORD.toCharArray()) as PrivateKey }

        private fun load(name: String): KeyStore = KeyStore.getInstance("PKCS12").apply {
            File(KEYS, name).inputStream().use { load(it, PASSWORD.toCharArray()) }
        }

        /** Starts the server on a free loopback port; the native library must be loaded. */
        fun start(): OneShieldServer {
            val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(load("server.p12"), PASSWORD.toCharArray()) }
            val trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(load("truststore.p12")) }
            val tls = SSLContext.getInstance("TLS", "SunJSSE").apply { init(keys.keyManagers, trust.trustManagers, null) }
            // SunJSSE reads its EC groups once, from the first provider; under Robolectric that is
            // Conscrypt, which lacks some of them. Let SunJSSE read them without it.
            val first = Security.getProviders()[0]
            Security.removeProvider(first.name)
            try {
                tls.createSSLEngine()
            } finally {
                Security.insertProviderAt(first, 1)
            }
            val https = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            https.httpsConfigurator = object : HttpsConfigurator(tls) {
                override fun configure(params: HttpsParameters) {
                    params.setSSLParameters(tls.defaultSSLParameters.apply { needClientAuth = true })
                }
            }
            return OneShieldServer(https).start()
        }
    }
}
