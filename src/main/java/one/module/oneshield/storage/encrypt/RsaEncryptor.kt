/*
 * Encrypts a string with RSA and PKCS#1 padding, using a public key read from the asset named by
 * sdkConfig.publicRsa, and returns the Base64 ciphertext through the listener. Every call reopens
 * the asset, drops PEM marker lines when both are present, joins and Base64-decodes the rest as an
 * X.509 key, and then encrypts. Exceptions are not caught here, so they reach the caller instead
 * of the listener.
 */
package one.module.oneshield.storage.encrypt

import android.content.Context
import android.security.keystore.KeyProperties
import java.io.BufferedReader
import java.io.InputStreamReader
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import org.apache.commons.codec.binary.Base64
import one.module.oneshield.detect.toBase64Encode
import one.module.oneshield.face.ResultListener
import one.module.oneshield.utils.SdkConfig

internal class RsaEncryptor(
    private var context: Context,
    keyToDecrypt: String,
    private val sdkConfig: SdkConfig,
) : Encryptor {

    /**
     * Because this is a lambda, a 2048-bit pair is only generated when it is invoked, and
     * keyPairLazy runs it at most once.
     */
    private val rsaKeyPairGenerator = {
        val kpg: KeyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA)
        kpg.initialize(2048)
        kpg.genKeyPair()
    }

    /**
     * Loaded on construction, so building this class needs the AndroidKeyStore provider.
     */
    private val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    private val keyPairLazy: Lazy<KeyPair> = lazy { rsaKeyPairGenerator.invoke() }

    override fun encrypt(data: String, listener: ResultListener<String>) {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")

        // The asset is read again on every call, and a missing file throws out of encrypt.
        val inputStream = context.assets.open(sdkConfig.publicRsa)
        val br = BufferedReader(InputStreamReader(inputStream))
        val keyLines = mutableListOf<String>()
        var line: String?
        while (br.readLine().also { line = it } != null) {
            keyLines.add(line!!)
        }

        inputStream.close()

        // Strip PEM header and footer lines
        if (keyLines.size > 1 && keyLines[0].startsWith("-----") && keyLines[keyLines.size - 1].startsWith("-----")) {
            keyLines.removeAt(0)
            keyLines.removeAt(keyLines.size - 1)
        }

        val sb = StringBuilder()
        // Lines are joined with no separator to form one continuous Base64 string.
        for (value in keyLines) {
            sb.append(value)
        }
        val encoded: String = sb.toString()

        val keyBytes = Base64.decodeBase64(encoded.toByteArray(Charsets.UTF_8))
        val keySpecX509 = X509EncodedKeySpec(keyBytes)
        val kf = KeyFactory.getInstance("RSA")
        val publicKey = kf.generatePublic(keySpecX509)

        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // Plaintext can be at most the key's byte length minus 11, for example 245 bytes with a
        // 2048-bit key. Longer input makes doFinal throw.
        val result = cipher.doFinal(data.toByteArray(Charsets.UTF_8))

        listener.onResult(Result.success(result.toBase64Encode()))
    }
}
