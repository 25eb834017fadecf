/*
 * Builds a device profile as soon as an instance is constructed. Property initializers run top to
 * bottom: they fill tokens, identifiers and storage figures through native (external) calls, and
 * they compute the app signing hash through the package manager. The init block then calls k1 and
 * k2 after every field is set. The native library must already be loaded when the constructor
 * runs, because the initializers call external functions and would throw UnsatisfiedLinkError
 * otherwise. The encryptors and the repository are lazy, so they are built only when first read.
 */
package one.module.oneshield

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import one.module.oneshield.detect.toHexString
import one.module.oneshield.storage.encrypt.AesGcmEncryptor
import one.module.oneshield.storage.encrypt.RsaEncryptor
import one.module.oneshield.storage.repository.RemoteRepository
import one.module.oneshield.utils.SdkConfig
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal class DeviceProfileController(
    var context: Context,
    private val sdkConfig: SdkConfig,
) {
    /**
     * The lazy delegate creates the encryptor on first access, not at construction, and then
     * reuses that one instance.
     */
    private val aesEncryptor by lazy { AesGcmEncryptor("", sdkConfig = sdkConfig) }
    private val rsaEncryptor by lazy { RsaEncryptor(context, "", sdkConfig = sdkConfig) }
    private val repository by lazy { RemoteRepository(context, sdkConfig = sdkConfig) }

    private var baseKey = ""

    /**
     * Each initializer runs once per instance, in declaration order, and before the init block
     * below.
     */
    private var hashOne: String = getH1()
    private var hashTwo: String = getH2()
    private var hashThree: String = getH3()
    private var hashSix: String = getH6()

    private var optionOne: String = getO1()
    private var optionTwo: String = getO2()
    private var optionThree: String = getO3()
    private var optionFive: String = getO5()
    private var appToken: String = getA1()

    private external fun getH1(): String
    private external fun getH2(): String
    private external fun getH3(): String
    private external fun getH6(): String

    private external fun getO1(): String
    private external fun getO2(): String
    private external fun getO3(): String
    private external fun getO5(): String
    private external fun getA1(): String

    /**
     * The constructor parameter context is already assigned here, so the package manager lookup
     * can use it; any failure leaves this as an empty string.
     */
    internal var signatureHash: String = getSigningHash(context)

    private var uidOne: String = getU1()
    private var uidTwo: String = getU2()
    private var uidThree: String = getU3()

    private var maxSamples = 100

    // Device Info
    private var memoryScore = getU6(context)
    /**
     * The sum of two native readings, one for the root directory and one for the data directory.
     */
    private var storageTotal = getTotalStorageSize()
    private var dataStorage = getDataStorageSize()
    private var uidNine = getU9()

    /**
     * This runs after all the property initializers above; the strings returned by k1 and k2 are
     * discarded.
     */
    init {
        k1()
        k2()
    }

    private fun getTotalStorageSize(): Long {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.getStorageDirectory()
        }
        // getU7 takes a filesystem path and returns a Long; the two results are added, so readings
        // of 3 and 50 give 53.
        val internal = getU7(Environment.getRootDirectory().path)

        return internal + getU7(Environment.getDataDirectory().path)
    }

    /**
     * On API 28 and above, signingInfo is used: with several signers, it returns the SHA-256 hex
     * of every current signer joined by commas; otherwise, it returns the hash of the first
     * signing certificate history entry. Below API 28, it hashes the first entry of the deprecated
     * signatures array. Any exception, including a failed !! null assertion, falls through to the
     * empty string.
     */
    private fun getSigningHash(context: Context): String {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo =
                    context.packageManager.getPackageInfo(
                        context.applicationContext.packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES)
                return if (context.packageManager
                        .getPackageInfo(
                            context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo!!
                        .hasMultipleSigners()) {
                    packageInfo.signingInfo!!.apkContentsSigners.joinToString(",") { signature ->
                        hashSignature(signature)
                    }
                } else {
                    // A null history passes null on, which hashSignature turns into an empty
                    // string.
                    hashSignature(packageInfo.signingInfo!!.signingCertificateHistory?.get(0))
                }
            } else {
                @Suppress("DEPRECATION")
                return hashSignature(
                    context.packageManager.getPackageInfo(
                        context.packageName, PackageManager.GET_SIGNATURES).signatures!![0])
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Hashes the raw certificate bytes with SHA-256 and formats them with toHexString; a null
     * signature or a missing algorithm yields an empty string.
     */
    private fun hashSignature(signature: Signature?): String {
        if (signature == null) return ""
        return try {
            val md = MessageDigest.getInstance("SHA-256")
            md.digest(signature.toByteArray()).toHexString()
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }

    private fun getDataStorageSize() = getU8(Environment.getDataDirectory().path)

    /**
     * Returns false unless ACCESS_NETWORK_STATE is granted. On API 23 and above, the active
     * network must carry a Wi-Fi, cellular, Ethernet or Bluetooth transport. Older versions use
     * the deprecated activeNetworkInfo.isConnected. A missing network, missing capabilities or any
     * exception also gives false.
     */
    private fun isNetworkConnected(context: Context): Boolean {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val network = cm.activeNetwork ?: return false
                    val capabilities = cm.getNetworkCapabilities(network) ?: return false
                    return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
                } else {
                    return cm.activeNetworkInfo?.isConnected ?: false
                }
            }
        } catch (exception: Exception) {
            return false
        }
        return false
    }

    /**
     * These external declarations are implemented in native code and are bound through JNI when
     * first called.
     */
    private external fun getU1(): String
    private external fun getU2(): String
    private external fun getU3(): String
    private external fun getU7(path: String): Long
    private external fun getU6(context: Context): Float
    private external fun getU8(path: String): Long
    private external fun getU9(): String
    private external fun k1(): String
    private external fun k2(): String
}
