/*
 * Extension helpers for hex, SHA-256 and Base64 encoding and for random alphanumeric strings; both
 * SHA-256 helpers return an empty string if the algorithm is unavailable.
 */
package one.module.oneshield.detect

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import org.apache.commons.codec.binary.Base64

fun ByteArray.toHexString(joiner: String = ""): String = joinToString(separator = joiner) { "%02x".format(it) }

fun String.toSHA256String(): String {
    val bytes: ByteArray
    try {
        val md = MessageDigest.getInstance("SHA-256")
        bytes = md.digest(toByteArray())
        val sb = StringBuilder()
        for (b in bytes) {
            // Masking with 0xff maps a negative byte into 0–255, and the zero-pad keeps two digits
            // per byte, so 0x0a gives "0a" and the digest is 64 characters.
            val sp = Integer.toHexString(b.toInt() and 0xff)
            if (sp.length == 1) sb.append("0")
            sb.append(sp)
        }
        return sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        return ""
    }
}

fun IntRange.generateRandomString(): String {
    val characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    val random = SecureRandom()
    // The length is the number of values in the range, so (1..8) yields eight characters; the
    // bounds themselves are not used.
    val randomString = CharArray(this.count())

    for (i in randomString.indices) {
        randomString[i] = characters[random.nextInt(characters.length)]
    }

    return String(randomString)
}

fun ByteArray.toBase64Encode(): String {
    return String(Base64.encodeBase64(this))
}

fun ByteArray.toSHA256StringNormal(): String {
    return try {
        val sha256Digest = MessageDigest.getInstance("SHA-256")
        sha256Digest.digest(this).toHexString()
    } catch (e: NoSuchAlgorithmException) {
        ""
    }
}
