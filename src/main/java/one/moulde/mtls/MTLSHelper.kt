/*
 * Sets up mutual TLS: the client presents a PKCS12 keystore chosen by isDebug and trusts the
 * platform's default certificate authorities. The init block loads the native library first, then
 * builds the default trust managers and a key manager factory, and combines them in one
 * SSLContext. The key password comes from the native getKeyPass. loadKeyStore reads the keystore
 * from a raw resource and, if that throws, from an asset file of matching name. trustManager and
 * sslSocketFactory both come from the same trust manager array, so they match each other.
 */
package one.moulde.mtls

import android.content.Context
import android.util.Log

import androidx.annotation.Keep

import java.security.KeyStore

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

@Keep
class MTLSHelper(context: Context, val isDebug: Boolean) {

    external fun unhide(cipher: String): String
    external fun hide(plainText: String): String
    external fun getKeyPass(isDebug: Boolean): String

    val trustManager: X509TrustManager

    val sslSocketFactory: SSLSocketFactory

    init {
        // This must come before getKeyPass below, because external functions throw
        // UnsatisfiedLinkError until their library is loaded.
        System.loadLibrary("mtls-lib")

        val trustManagers = systemTrustManagers()

        // Debug builds use R.raw.client and release builds use R.raw.oneshield_prod; both use the
        // password that getKeyPass returns for isDebug.
        val keyManagerFactory = if (isDebug) getKeyManagerFactory(
            context,
            R.raw.client,
            getKeyPass(isDebug)
        ) else getKeyManagerFactory(
            context,
            R.raw.oneshield_prod,
            getKeyPass(isDebug)
        )

        // This cast holds because systemTrustManagers has already checked for exactly one
        // X509TrustManager.
        trustManager = trustManagers[0] as X509TrustManager

        val sslContext = SSLContext.getInstance("TLS")

        // Passing null as the SecureRandom lets the provider pick its default source.
        sslContext.init(
            keyManagerFactory?.keyManagers,
            trustManagers,
            null
        )

        sslSocketFactory = sslContext.socketFactory
    }

    private fun getKeyManagerFactory(context: Context, keystoreResId: Int, keystorePassword: String):
            KeyManagerFactory? {
        Log.e("ttt", "getKeyManagerFactory: ")

        val keyStore = loadKeyStore(context, keystoreResId, keystorePassword)
        val keyManagerFactory = KeyManagerFactory
            .getInstance("X509")
        // The store password is reused as the key password, so every key in the PKCS12 must share
        // it.
        keyManagerFactory.init(keyStore, keystorePassword.toCharArray())
        return keyManagerFactory
    }

    private fun loadKeyStore(context: Context, keystoreResId: Int, keyPassword: String):
            KeyStore {
        Log.e("ttt", "loadKeyStore: ")

        return try {
            val keyStoreResourceStream = context.resources.openRawResource(keystoreResId)
            val keyStore = KeyStore.getInstance("PKCS12")
            keyStore.load(keyStoreResourceStream, keyPassword.toCharArray())
            keyStoreResourceStream.close()
            keyStore
        } catch (e: Exception) {
            // Fall back to the keystore bundled in assets
            val assetsFileName = if (isDebug) "client.p12" else "oneshield_prod.p12"
            val stream = context.assets.open(assetsFileName)
            val keyStore = KeyStore.getInstance("PKCS12")
            keyStore.load(
                stream,
                keyPassword.toCharArray()
            )
            stream.close()
            keyStore
        }
    }

    private fun systemTrustManagers(): Array<TrustManager> {
        Log.e("ttt", "systemTrustManagers: ")

        val trustManagerFactory = TrustManagerFactory
            .getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory fall back to the system's default trust anchors.
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers = trustManagerFactory.trustManagers
        check(trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
            ("Unexpected default trust managers: "
                    + trustManagers.contentToString())
        }
        return trustManagerFactory.trustManagers
    }
}
