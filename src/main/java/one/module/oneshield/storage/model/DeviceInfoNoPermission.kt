/*
 * Collects one record of device identity, hardware, locale, network, storage, battery, app signing
 * and security-check results, plus a nested DetectInfo. Every field is a mutable var, so holders
 * can change values after the record is built.
 */
package one.module.oneshield.storage.model

import one.module.oneshield.detect.model.DetectInfo

/**
 * Each of the 39 constructor parameters is non-null and has no default, so callers must give a
 * value for every field. The generated equals, hashCode, copy and toString cover all of them.
 */
data class DeviceInfoNoPermission(
    var deviceId: String,
    var deviceName: String,
    var deviceABIs: String,
    var deviceModel: String,
    var deviceOs: String,
    var deviceOsVersion: String,
    var androidId: String,
    var userAgent: String,
    var language: String,
    var timeZone: String,
    var localTime: String,
    var hardwareName: String,
    var deviceBrand: String,
    var deviceManufacturer: String,
    var deviceMac: String,
    var deviceIPAddress: String,
    var deviceBluetoothMac: String,
    var deviceAppSign: String,
    var wideVineId: String,
    var installer: String,
    var kernelVersion: String,
    var adsID: String,
    var diskTotalSpace: Long,
    var diskFreeSpace: Long,
    var batteryLevel: Int,
    var batteryIsCharging: Boolean,
    var hideRoot: String,
    var emulator: String,
    var harmfulDetect: String,
    var hookDetect: String,
    var debugDetect: String,
    var tamperingDetect: String,
    var deviceAudio: Float,
    var applicationId: String,
    var keyPublicHash: String,
    var clientKeyHash: String,
    var checkSumSHA256: String,
    var versionName: String,
    var detectInfoModel: DetectInfo
)
