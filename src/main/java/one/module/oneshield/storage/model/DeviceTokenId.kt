/*
 * Pairs a key string with a value string, compared by content.
 */
package one.module.oneshield.storage.model

/**
 * Both properties are mutable and are part of equals and hashCode.
 */
data class DeviceTokenId(
    var key: String,
    var value: String
)
