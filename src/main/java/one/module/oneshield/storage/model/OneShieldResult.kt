package one.module.oneshield.storage.model

/**
 * Result carrying the device id token
 */
data class OneShieldResult(
    var deviceIdToken: String,
)
