/*
 * Checks procfs from inside the process for two conditions: a TCP port bound both on the wildcard
 * address and on a specific address, and a nonzero tracer in the process status. Each check reads
 * its file line by line and closes the reader in finally. Any exception is printed and the check
 * returns false. parseSockets and TcpEntry serve only the port check.
 */
package one.module.oneshield.detect

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

object ProcDetector {

    fun hasListeningTcpPort() : Boolean {
        var hasPort = false
        var input: BufferedReader? = null
        try {
            // Obtain sockets
            val fis = FileInputStream("/proc/net/tcp")
            input = BufferedReader(InputStreamReader(fis), 1000)
            // The first line is a column header, and parseSockets would throw on its non-hex
            // fields.
            input.readLine() // skip first line
            val entries = parseSockets(input)
            input.close()

            // Parse sockets for connection info
            var tempPort = -1
            for (entry in entries) {
                if (0L == entry.localAddress) {
                    tempPort = entry.localPort
                    break
                }
            }
            if (-1 != tempPort) {
                for (entry in entries) {
                    if (0L != entry.localAddress)
                        if (entry.localPort == tempPort)
                            hasPort = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            input?.close()
        }
        return hasPort
    }

    class TcpEntry {
        var localAddress: Long = 0
        var localPort: Int = 0

        constructor(id: String, localIp: String, localPort: String){
            // Parse the hex-encoded id, local address and local port
            Integer.parseInt(id, 16)
            this.localAddress= java.lang.Long.parseLong(localIp, 16)
            this.localPort = Integer.parseInt(localPort, 16)
        }
    }

    private fun parseSockets(`in`: BufferedReader): ArrayList<TcpEntry> {
        val entries: ArrayList<TcpEntry> = arrayListOf()
        var line: String? = null
        while (`in`.readLine()?.also { line = it } != null) {
            // Lines start with spaces, so the split yields an empty field 0, and fields 1 to 3
            // hold slot, local address and port: "0: 0100007F:1F90" gives port 0x1F90 = 8080.
            val socketFields: Array<String> = line!!.split("\\W+".toRegex()).toTypedArray()

            entries.add(
                TcpEntry(
                    socketFields[1],
                    socketFields[2],
                    socketFields[3]
                )
            )
        }
        return entries
    }

    /*
    Reads /proc/self/status, looks for TracerPid, then checks that the value is not 0
     */
    fun isBeingTraced(): Boolean {
        var traced = false
        var input: BufferedReader? = null
        try {
            val fis = FileInputStream("/proc/self/status")
            input = BufferedReader(InputStreamReader(fis), 1000)
            var line: String? = null
            while (input.readLine()?.also { line = it } != null) {
                if ((line?.length ?: 0) > 9 && line!!.substring(0, 9).equals("TracerPid", true)) {
                    // This skips "TracerPid:". For "TracerPid:\t1234" the trimmed 1234 is above
                    // zero, so traced is true; 0 means no tracer.
                    val tracerString:String = line!!.substring(10).trim { it <= ' ' }
                    traced = Integer.decode(tracerString) > 0
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            input?.close()
        }
        return traced
    }
}
