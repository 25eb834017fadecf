/*
 * Wraps the one string that ServerCallbackListener sends as callback_info.
 */
package one.module.oneshield.detect

data class DetectRequest(
    val encryptedData: String
)
