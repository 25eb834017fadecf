/*
 * Detects tampering tools by searching for named files in marker folders plus PATH directories,
 * and by scanning the process mount table for marker substrings. existsInPath builds a
 * slash-terminated, duplicate-free folder list and reports whether the file exists in any of them.
 * hasMagiskMount reads /proc/self/mounts until the first line holding a marker, logging under the
 * tag ttt, and returns false on any read error.
 */
package one.module.oneshield.detect.anti_tampering

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader

class PatcherDetector(val context: Context) {

    val packageNames: List<String> = listOf(
        "com.dimonvideo.luckypatcher",
        "com.chelpus.lackypatch",
        "com.android.vending.billing.InAppBillingService.COIN",
        "com.android.vending.billing.InAppBillingService.LUCK",
        "com.chelpus.luckypatcher"
    )

    val mountMarkers: List<String> = listOf(
        "lp/lp_utils",
        "lp/xposed",
        "/0/LuckyPatcher",
        "/files/LuckyPatcher"
    )

    /**
     * lp/lp_utils and lp/xposed are relative, so File resolves them against the process working
     * directory.
     */
    val pathMarkers: List<String> = listOf(
        "lp/lp_utils",
        "lp/xposed",
        "/0/",
        "/files/"
    )

    val idChangerPackages: List<String> = listOf(
        "com.sdex.androidIdChanger",
        "com.sdex.androidIdChanger-1"
    )

    fun existsInPath(fileName: String): Boolean {
        val fileNames: ArrayList<String> = ArrayList(pathMarkers)
        val envPath = System.getenv("PATH")
        if (envPath != null && "" != envPath) {
            val pathFolders: Array<String> = envPath.split(":".toRegex()).toTypedArray()
            for (folder in pathFolders) {
                // Normalising to a trailing slash makes /system/bin and /system/bin/ one entry, so
                // no folder is checked twice.
                val folderPath = if (folder.endsWith("/")) folder else "$folder/"
                if (!fileNames.contains(folderPath)) fileNames.add(folderPath)
            }
        }
        var isFound = false
        for (s in fileNames) {
            if (File(s, fileName).exists()) {
                isFound = true
            }
        }
        return isFound
    }

    fun hasMagiskMount(): Boolean {
        val fileNode = File("/proc/self/mounts")
        try {
            var count: Int = 0
            val inputStream: InputStream = FileInputStream(fileNode)
            val inputStreamReader: InputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            var line: String? = null
            // The count == 0 condition ends the scan after the first matching line; because
            // readLine runs first, one more line is read before the loop exits.
            while (bufferedReader.readLine().also { line = it } != null && count == 0) {
                for (path in mountMarkers) {
                    // The inner break stops at the first marker found in a line, so count never
                    // exceeds one.
                    if (line!!.contains(path)) {
                        Log.e("ttt", "Blacklisted Path found $path")
                        count++
                        break
                    }
                }
            }

            bufferedReader.close()
            inputStream.close()
            Log.e("ttt", "Count of detected paths $count")
            if (count > 0) {
                Log.e("ttt", "Found magisk in atleast 1 mount path ")
                return true
            } else {
                Log.e("ttt", "Found Magisk in Native ")
            }
        } catch (ex: Exception) {
            Log.e("ttt", "error ", ex)
        }
        return false
    }

}
