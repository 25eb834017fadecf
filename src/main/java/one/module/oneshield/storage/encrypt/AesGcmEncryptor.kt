/*
 * Encrypts a string with AES-GCM under a new key from generateRandomString and returns one
 * dot-joined string through the listener. That string holds the Base64 ciphertext without its tag,
 * the Base64 16-byte tag, and the raw key text, so a receiver can rejoin ciphertext and tag to
 * decrypt. Any exception is reported as a failure result instead of being thrown.
 */
package one.module.oneshield.storage.encrypt

import android.util.Log
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import one.module.oneshield.detect.generateRandomString
import one.module.oneshield.detect.toBase64Encode
import one.module.oneshield.face.ResultListener
import one.module.oneshield.utils.SdkConfig

internal class AesGcmEncryptor(
    private var cipherText: String?,
    private val sdkConfig: SdkConfig,
) : Encryptor {

    private var aesKey = ""
    /**
     * This is rebuilt on every access from the current aesKey, so it is only valid once aesKey has
     * been set for this call. The key's byte length must be 16, 24 or 32 for AES to accept it.
     */
    private val keySpec get() = SecretKeySpec(aesKey.toByteArray(), "AES")

    override fun encrypt(data: String, listener: ResultListener<String>) {
        try {
            // The IV is the config's fixed key, so each message gets a key of its own.
            aesKey = (1..32).generateRandomString()
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvParameterSpec(sdkConfig.key.toByteArray()))
            val ciphertext = cipher.doFinal(data.toByteArray())
            // The field keeps the full output, tag included, in Base64. It is not part of the
            // returned string.
            cipherText = ciphertext.toBase64Encode()
            // GCM output ends with the 16-byte authentication tag
            val tag = ciphertext.copyOfRange(ciphertext.size - 16, ciphertext.size)
            // Example: a 20-byte plaintext gives 36 output bytes, where bytes 0 to 19 become
            // encrypted and bytes 20 to 35 are the tag.
            val encrypted = ciphertext.copyOfRange(0, ciphertext.size - tag.size)

            val result = "${encrypted.toBase64Encode()}.${tag.toBase64Encode()}.$aesKey"
            Log.e("ttt", "data : $cipherText")
            Log.e("ttt", "Tag data : ${tag.toBase64Encode()}")
            listener.onResult(Result.success(result))
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onResult(Result.failure(e))
        }
    }

}
