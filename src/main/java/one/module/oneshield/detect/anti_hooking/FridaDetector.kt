/*
 * Checks for a file named frida-server in /data/local/tmp/ and in each PATH directory, which
 * getPathFolders gathers for hasFridaServer.
 */
package one.module.oneshield.detect.anti_hooking

import android.content.Context
import java.io.File

class FridaDetector(val context: Context) {

    val packageNames: List<String> = listOf(
        "de.robv.android.xposed.installer",
        "com.saurik.substrate"
    )

    val pathMarkers: List<String> = listOf(
        "/data/local/tmp/"
    )

    private fun getPathFolders(): List<String> {
        val fileNames: ArrayList<String> = ArrayList(pathMarkers)
        val envPath = System.getenv("PATH")
        if (envPath != null && "" != envPath) {
            val pathFolders: Array<String> = envPath.split(":".toRegex()).toTypedArray()
            for (folder in pathFolders) {
                // Adding a trailing slash makes /system/bin and /system/bin/ compare equal, so no
                // folder is listed twice.
                val folderPath = if (folder.endsWith("/")) folder else "$folder/"
                if (!fileNames.contains(folderPath)) fileNames.add(folderPath)
            }
        }
        return fileNames
    }

    fun hasFridaServer(): Boolean {
        var isFridaServer = false
        val pathFolders = getPathFolders()
        // The loop does not stop at the first hit; the result is true if any folder holds the
        // file.
        for (folder in pathFolders){
            if (File(folder, "frida-server").exists()) {
                isFridaServer = true
            }
        }

        return isFridaServer
    }

}
