/*
 * Looks for signs of a rooted device, with each check standing on its own and returning a Boolean.
 * The package-name lists on the companion can be passed to PackageChecker.anyInstalled. The
 * instance checks look at the filesystem, build properties, /proc/mounts and a which su call.
 * Apart from reading the fixed path lists, the checks share no state and need no call order.
 */
package one.module.oneshield.detect.rooted

import android.content.Context
import android.util.Log
import device.info.StringUtils
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

class RootDevice(val context: Context) {

    /**
     * These lists are kept on the companion, so a caller can reach them without a Context or a
     * RootDevice instance.
     */
    companion object {
        val superUserPackages: List<String> = listOf(
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su"
        )

        val suspiciousPackages: List<String> = listOf(
            "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license",
            "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro"
        )

        val rootCloakPackages: List<String> = listOf(
            "com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus",
            "com.zachspong.temprootremovejb",
            "com.amphoras.hidemyroot",
            "com.formyhm.hideroot"
        )

        val magiskPackages: List<String> = listOf(
            "com.topjohnwu.magisk",
            "io.github.vvb2060.magisk"
        )
    }

    /**
     * File(parent, child) joins each folder with the name it is given, so existsInPath("su")
     * checks "/sbin/su", "/system/xbin/su" and so on.
     */
    val pathMarkers: List<String> = listOf(
        "/data/local/",
        "/data/local/bin/",
        "/data/local/xbin/",
        "/sbin/",
        "/su/bin/",
        "/system/bin/",
        "/system/bin/.ext/",
        "/system/bin/failsafe/",
        "/system/sd/xbin/",
        "/system/usr/we-need-root/",
        "/system/xbin/"
    )

    /**
     * These are full paths, checked as they stand. File.exists is also true for a directory, which
     * matters for the last entry.
     */
    val suFiles: List<String> = listOf(
        "/system/app/Superuser.apk",
        "/system/xbin/daemonsu",
        "/system/etc/init.d/99SuperSUDaemon",
        "/dev/com.koushikdutta.superuser.daemon/"
    )

    /**
     * Looks for fileName in the folders where Android root tools install their binaries.
     */
    fun existsInPath(fileName: String): Boolean = pathMarkers.any { File(it, fileName).exists() }

    /**
     * A build that is debuggable or not secure: ro.debuggable=1 or ro.secure=0.
     */
    fun detectDangerousBuildProps(): Boolean {
        val dangerous = mapOf("ro.debuggable" to "1", "ro.secure" to "0")
        // Only an exact string match trips the check. For example, ro.secure=0 alone is enough
        // even when ro.debuggable is 0, and any other value does not count.
        return dangerous.any { (name, value) -> StringUtils.getProperty(name) == value }
    }

    /**
     * Returns true when /proc/mounts shows /system mounted read-write. A read error returns false.
     */
    fun isSystemMountedRw(): Boolean = try {
        File("/proc/mounts").readLines().any { line ->
            val fields = line.split(" ")
            // A mounts line reads "device mountpoint fstype options ...". In "/dev/block/dm-0
            // /system ext4 rw,relatime 0 0", fields[1] is "/system" and the options split into
            // "rw" and "relatime", which gives true. With "ro,relatime" the result is false. Lines
            // with fewer than four fields are skipped.
            fields.size > 3 && fields[1] == "/system" && fields[3].split(",").contains("rw")
        }
    } catch (e: Exception) {
        Log.e("ttt", "error ", e)
        // Any read or parse failure counts as not mounted read-write.
        false
    }

    /**
     * Asks the device's which for su; any output means an su binary is reachable.
     */
    fun hasWhichSu(): Boolean {
        // The process is declared outside the try so that finally can destroy it even when reading
        // throws.
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            // Only the first line is read. Empty output gives null and so false, and an exec
            // failure (for example, no which binary) lands in the catch.
            BufferedReader(InputStreamReader(process.inputStream)).readLine() != null
        } catch (e: Exception) {
            false
        } finally {
            // The safe call covers exec having thrown before process was assigned.
            process?.destroy()
        }
    }

    /**
     * Files that su installers leave behind.
     */
    fun hasSuFileInPaths(): Boolean = suFiles.any { File(it).exists() }
}
