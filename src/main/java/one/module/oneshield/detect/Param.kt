package one.module.oneshield.detect

/**
 * The three parts of a threat report: the encrypted report, its GCM tag and the RSA-encrypted key.
 */
data class Param(
    val enKey: String,
    val challenge: String,
    val signature: String
)
