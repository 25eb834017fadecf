/*
 * Computes an HMAC over the decimal text of a counter, keyed by a string's UTF-8 bytes, with
 * SHA-256 as the default algorithm.
 */
package one.module.oneshield.storage.encrypt

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class HmacGenerator {
    private fun generateHmac(hmacType: String, key: String, counter: Long): ByteArray {
        val secretKeyBytes = key.toByteArray(Charsets.UTF_8)
        // The counter is hashed as decimal digits, not as eight binary bytes. For example, 42
        // becomes the two bytes of "42".
        val counterBytes = counter.toString().toByteArray(Charsets.UTF_8)
        val mac = Mac.getInstance(hmacType)
        // SecretKeySpec rejects an empty key with IllegalArgumentException.
        val keySpec = SecretKeySpec(secretKeyBytes, hmacType)
        mac.init(keySpec)
        return mac.doFinal(counterBytes)
    }

    fun computeHmac(key: String, counter: Long, algorithm: HashAlgorithm = HashAlgorithm.SHA256): ByteArray {
        // The enum name completes the JCA name, so SHA256 gives HmacSHA256.
        val hashAlgorithm = "Hmac$algorithm"
        return generateHmac(hashAlgorithm, key, counter)
    }

    enum class HashAlgorithm {
        SHA1, SHA256, SHA512
    }
}
