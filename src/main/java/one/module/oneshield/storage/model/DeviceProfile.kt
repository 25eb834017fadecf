/*
 * Immutable holder of one string, and its equality compares only that string.
 */
package one.module.oneshield.storage.model

data class DeviceProfile(
    val encryptedData: String
)
