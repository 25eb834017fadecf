/*
 * Pauses one second, then looks through this app's running processes and kills the first whose
 * name contains the package name.
 */
package one.module.oneshield

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import kotlinx.coroutines.delay

class ProcessKiller(private val context: Context) {
    
        suspend fun killProcess() {
            // This suspends rather than blocks, so the calling coroutine's thread stays free
            // during the pause.
            delay(1000)
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (process in manager.runningAppProcesses) {
                Log.e("ttt", "exitApp: " + process.processName)
                // This is a substring match, so a process named after the package with a suffix
                // also qualifies; the break means only one process is killed.
                if (process.processName.contains(context.packageName)) {
                    android.os.Process.killProcess(process.pid)
                    break
                }
            }
        }
}
