/*
 * Runs a set of on-device integrity checks and reports what it finds: the config signature and
 * asset checksums, root and Magisk traces, ADB or an attached debugger, hooking frameworks, and
 * patcher tools. checkAndReport loads the JSON config from assets and runs the checks in a fixed
 * order. Each hit appends a ThreatType to a comma-separated policy and a localized description,
 * and raises the action mode to the larger of the current mode and that threat's configured
 * action. When any threat is found, a JSON record is AES-GCM encrypted, part of it is RSA
 * encrypted, and the pieces go to the repository. The final action mode then decides which of the
 * two listeners are called.
 */
package one.module.oneshield.detect

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Debug
import android.os.Process
import android.provider.Settings
import android.util.Log
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.regex.Pattern
import one.module.oneshield.R
import one.module.oneshield.detect.anti_hooking.FridaDetector
import one.module.oneshield.detect.anti_tampering.PatcherDetector
import one.module.oneshield.detect.model.DetectRecord
import one.module.oneshield.detect.rooted.RootDevice
import one.module.oneshield.face.ResultListener
import one.module.oneshield.storage.encrypt.AesGcmEncryptor
import one.module.oneshield.storage.encrypt.Encryptor
import one.module.oneshield.storage.encrypt.RsaEncryptor
import one.module.oneshield.storage.model.ThreatType
import one.module.oneshield.utils.ProdConfig
import one.module.oneshield.utils.SdkConfig
import org.json.JSONObject

internal class DetectController(
    private val context: Context,
    private val sdkConfig: SdkConfig,
    internal val repository: DetectServices,
    private val antiHooking: FridaDetector,
    private val tampering: PatcherDetector,
) {
    /**
     * Written only from the repository's report callback, where it takes the success flag of the
     * last report.
     */
    private var notified: Boolean = false
    /**
     * Lazy, so no cipher is built until checkAndReport finds a threat and encrypts the record.
     */
    internal val jsonCipher: Lazy<Encryptor> = lazy { AesGcmEncryptor("", sdkConfig) }
    /**
     * Built on first use, which happens only after the AES step has produced a non-empty result.
     */
    private val fileCipher: Encryptor by lazy { RsaEncryptor(context, "", sdkConfig) }

    private var pendingToken: String = ""

    /**
     * Native; it is the last operand of the OR in isHooked, so it runs only when every earlier
     * hook check returned false.
     */
    private external fun detectFridaDefaultPort(): Boolean

    private external fun qemuBkpt(): Int

    private fun resultFridaServer(isFridaPort: Boolean) {
        Log.e("DetectController","callback JNI DefineString: "+isFridaPort)
    }

    /**
     * Parses both modes as integers, with null or non-numeric text counting as 0, and returns the
     * larger one as a string. For example, "1" and "2" give "2", "2" and "abc" give "2", and two
     * nulls give "0".
     */
    private fun maxActionMode(oldAction: String?, newAction: String?): String {
        val lastAction = newAction?.toIntOrNull()?: 0
        val oldMode = oldAction?.toIntOrNull() ?: 0
        return if (lastAction > oldMode) lastAction.toString() else oldMode.toString()
    }

    // Ứng dụng bị đính kèm vào trình theo dõi?
    private fun isDebugged(): Boolean {
        // An exception from the tracer check is logged and counts as not traced; the Java debugger
        // check is still applied on return.
        var isDebug = false
        try {
            isDebug = ProcDetector.isBeingTraced()
        } catch (e: Exception) {
            Log.e("ttt", "Exception_isDebugged ", e)
        }
        Log.e("DetectController", "isDebugged: " + isDebug)
        return Debug.isDebuggerConnected() || isDebug
    }

    // Đọc chuổi json file asserts
    private fun loadConfig(): DataConfig? = try {
        // A read failure leaves json null, and any parse exception is caught by the outer try, so
        // callers see a null config in both cases.
        var stream: InputStream? = null
        val json = try {
            stream = context.assets.open(sdkConfig.configDetect)
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            String(buffer, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            try {
                // Runs whether or not the read succeeded, before the text is parsed.
                stream!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        Gson().fromJson(json, DataConfig::class.java)
    } catch (e: Exception) {
        null
    }

    // check device rooted
    private fun isRooted(): Boolean {
        val rootDevice = RootDevice(this.context)
        // The checks below are ORed with short-circuiting, so the first positive check ends the
        // scan and the later ones never run.
        val isRoot = PackageChecker.anyInstalled(rootDevice.context, RootDevice.superUserPackages)
        return isRoot ||
                Build.TAGS?.contains("test-keys") == true ||
                PackageChecker.anyInstalled(rootDevice.context, RootDevice.suspiciousPackages) ||
                rootDevice.existsInPath("su") ||
                rootDevice.detectDangerousBuildProps() ||
                rootDevice.isSystemMountedRw() ||
                rootDevice.hasWhichSu() ||
                rootDevice.hasSuFileInPaths()
    }

    private fun isRootedByMagisk(): Boolean {
        val rootDevice = RootDevice(this.context)
        // Covers Magisk separately from isRooted; checkAndReport ORs both results into one ROOTED
        // threat.
        return PackageChecker.anyInstalled(
            rootDevice.context, RootDevice.rootCloakPackages
        ) ||
                rootDevice.existsInPath("magisk") ||
                PackageChecker.anyInstalled(rootDevice.context, RootDevice.magiskPackages)
    }

    // check bypass hooking frida
    private fun isHooked(): Boolean {
        // The three stages run in order, and each later stage runs only while isHooking is still
        // false. The native Frida checks in the return are always ORed in.
        var isHooking = PackageChecker.anyInstalled(
            antiHooking.context, antiHooking.packageNames
        )

        if (!isHooking) {
            //region 2 stacktrace
            try {
                // Throwing and catching here captures the current call chain as a stack trace,
                // which is then scanned for frames that hooking frameworks add.
                throw Exception("blah")
            } catch (e: Exception) {
                var detected = 0
                var zygoteInit = 0

                e.stackTrace.forEach { stack ->
                    //Every element on the stack trace is checked, down to main.
                    //Check if the class ZygoteInit is on the stack trace twice: once is every app's main thread.
                    if (stack.className == "com.android.internal.os.ZygoteInit" && ++zygoteInit == 2) {
                        // The pre-increment is compared with 2, so this counts once, at the second
                        // ZygoteInit frame; a third or later frame adds nothing more.
                        detected++
                    }
                    //Check if the method is hooked by Substrate.
                    if (stack.className == "com.saurik.substrate.MS\$2" && stack.methodName == "invoked") {
                        detected++
                        Log.e(
                            "HookDetection",
                            "A method on the stack trace has been hooked using Substrate."
                        )
                    }
                    //Check if Xposed is calling the main method.
                    if (stack.className == "de.robv.android.xposed.XposedBridge" && stack.methodName == "main") {
                        detected++
                        Log.e("HookDetection", "Xposed is active on the device.")
                    }
                    //Check if Xposed invokes the hooked method handler.
                    if (stack.className == "de.robv.android.xposed.XposedBridge" && stack.methodName == "handleHookedMethod") {
                        detected++
                        Log.e(
                            "HookDetection",
                            "A method on the stack trace has been hooked using Xposed."
                        )
                    }
                    // Logs every frame, not just the suspicious ones.
                    Log.e(
                        "HookDetection",
                        "checkStackTrace " + stack.className + "->" + stack.methodName
                    )
                }

                // Any single matching frame is enough to report hooking.
                isHooking = detected > 0
            }
        }
        if (!isHooking) {
            //region 3 detect library
            try {
                //Collect the loaded libraries from /proc/<pid>/maps; a HashSet avoids duplicates
                val libraries = HashSet<String>()
                // Each line of the process maps file describes one mapping, and the mapped file
                // path is its last space-separated field.
                val mapsFilename = "/proc/" + Process.myPid() + "/maps"

                val reader = BufferedReader(FileReader(mapsFilename))
                //Read lines until the end of the file and keep the .so and .jar paths
                while (true) {
                    val line = reader.readLine() ?: break
                    if (line.endsWith(".so") || line.endsWith(".jar")) {
                        // For a line ending in " /system/lib/libc.so", n points at that last
                        // space, so the stored path is "/system/lib/libc.so". With no space, n is
                        // -1 and the whole line is kept.
                        val n = line.lastIndexOf(" ")
                        libraries.add(line.substring(n + 1))
                    }
                }
                var detected = 0
                for (library in libraries) {
                    //Check if Substrate library has been injected into the bytecode.
                    if (library.contains("com.saurik.substrate")) {
                        detected++
                        Log.e("HookDetection", "detectProcess : Substrate shared object found: $library")
                    }
                    //Check if Xposed library has been injected into the bytecode.
                    if (library.contains("XposedBridge.jar")) {
                        detected++
                        Log.e("HookDetection", "detectProcess : Xposed JAR found: $library")
                    }
                }
                reader.close()
                // An exception anywhere in this stage skips this assignment, so isHooking stays
                // false and only the native checks can still flag hooking.
                isHooking = detected > 0
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        //endregion
        return isHooking || antiHooking.hasFridaServer() || detectFridaDefaultPort()
    }

    // check bypass patcher
    private fun isTampered(): Boolean {
        // Each following check runs only while no earlier one has found tampering.
        var isTamper = PackageChecker.anyInstalled(
            tampering.context, tampering.packageNames
        )
        if (!isTamper) isTamper = PackageChecker.anyInstalled(
            tampering.context, tampering.idChangerPackages
        )
        if (!isTamper) isTamper = tampering.hasMagiskMount()
        if (!isTamper) isTamper = tampering.existsInPath("LuckyPatcher")
        if (!isTamper) {
            // Flags any installed package whose name contains "ru." followed by any 8 characters,
            // a dot, and any 9 characters. find() matches anywhere in the name, so
            // "ru.abcdefgh.ijklmnopq" matches and so does a longer name that contains such a part.
            isTamper =
                tampering.context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                    .map { it.packageName }
                    .any {
                        val pattern = Pattern.compile("ru\\..{8}\\..{9}")
                        val matcher = pattern.matcher(it)

                        matcher.find()
                    }
        }
        return isTamper
    }

    /**
     * Does nothing at all when the config asset cannot be loaded or parsed: no checks run, no
     * report is sent and no listener is called.
     */
    fun checkAndReport(
        context: Context,
        signature: String,
        deviceId: String,
        applicationId: String,
        listenerAlert: ResultListener<String>,
        listenerAction: ResultListener<Boolean>
    ) {
        loadConfig()?.let { config ->
            val valueArr = context.resources.getStringArray(R.array.harmful_description)
            // Entries keep their trailing comma. Only the tamper description gets no ", "
            // separator, so a run with root and hook hits ends the description with ", ".
            var policy = ""
            var act = "0"
            var descript = ""
            //checksumConfigFile
            if (!isConfigValid(signature)) {
                policy += ThreatType.INTEGRITY.toString() + ","
                act = maxActionMode(act, config.appIntegrityAction)
                descript += valueArr[0] + ", "
            }
            // isRootedByMagisk runs only when isRooted returns false.
            if (isRooted() || isRootedByMagisk()) {
                policy += ThreatType.ROOTED.toString() + ","
                act = maxActionMode(act, config.antiRootedAction)
                descript += valueArr[1] + ", "
            }
            if (isAdbEnabled() || isDebugged()) {
                policy += ThreatType.DEBUG.toString() + ","
                act = maxActionMode(act, config.antiDebugAction)
                descript += valueArr[2] + ", "
            }
            if (isHooked()) {
                policy += ThreatType.HOOK.toString() + ","
                act = maxActionMode(act, config.antiHookAction)
                descript += valueArr[3] + ", "
            }
            if (isTampered()) {
                policy += ThreatType.TAMPER.toString() + ","
                act = maxActionMode(act, config.antiTamperAction)
                descript += valueArr[4]
            }
            Log.e("ttt", "policy: $policy")
            // An empty policy means no check fired, so nothing is encrypted or reported and
            // neither listener is called.
            if (policy.isNotEmpty()) {
                Log.e("ttt", "call api harmful: $deviceId// $applicationId// $policy// $act// $descript")
                // The record's generic fields are filled, then mapped onto the JSON keys the
                // report uses; the timestamp is turned into a string.
                val json = DetectRecord().let { data ->
                    data.name = deviceId
                    data.value = applicationId
                    data.source = policy
                    data.detail = act
                    data.message = descript
                    data.timestamp = System.currentTimeMillis()
                    return@let mapOf(
                        "device_id" to data.name,
                        "application_id" to data.value,
                        "oneshied_policy" to data.source,
                        "oneshield_action_mode" to data.detail,
                        "reason" to data.message,
                        "local_time" to data.timestamp.toString()
                    )
                }.let { data ->
                    return@let JSONObject(data).toString()
                }
                Log.e("DetectController", "_detectJson: $json")
                var enJson = ""
                // enJson is set only if a success arrives before encrypt returns. If the callback is
                // deferred or never fires, the string stays empty and nothing is reported.
                jsonCipher.value.encrypt(json,object : ResultListener<String>{
                    override fun onResult(result: Result<String>) {
                        result.onSuccess { enJson = it }
                    }
                })

                if (enJson.isNotEmpty()) {
                    // The encrypted text is split on dots. The first part becomes the key, the
                    // second the challenge and the last the signature, so at least two parts are
                    // needed for the challenge index.
                    val hashPart = enJson.split(".")
                    val enKey = hashPart.first()
                    val challenge = hashPart[1]
                    val signature =  hashPart.last()
                    // Only the signature part is RSA encrypted; the key and challenge are sent as
                    // they came from the AES step.
                    fileCipher.encrypt(signature, object : ResultListener<String> {
                        override fun onResult(result: Result<String>) {
                            // A failed RSA encryption ends here without a report or any log.
                            val enSignature = result.getOrNull() ?: return
                            // The report outcome only updates notified; the listener calls below
                            // do not wait for it or depend on it.
                            repository.report(
                                Param(
                                    enKey = enKey,
                                    challenge = challenge,
                                    signature = enSignature
                                ),
                                object : ResultListener<Boolean> {
                                    override fun onResult(result: Result<Boolean>) {
                                        result.onSuccess { isSuccess ->
                                            notified = isSuccess
                                        }
                                    }
                                }
                            )
                        }
                    })
                }
                // The mode decides the listeners: 1 raises the alert with the description, 2
                // raises the alert and also sends true to the action listener, and 0 calls
                // neither.
                val actNum = act.toIntOrNull() ?: 0
                if (actNum > 0) listenerAlert.onResult(
                    Result.success(
                        descript
                    )
                )
                if (actNum == 2) listenerAction.onResult(
                    Result.success(
                        true
                    )
                )
            }
        }
    }

    private fun isConfigValid(signature: String): Boolean {
        // Parses the config a second time. If that fails, the method returns true, so the
        // integrity threat is not raised.
        loadConfig()?.let { config ->
            val configSignature = config.resources.signature
            Log.e("ttt", "\nvalue: $signature \n config: $configSignature")
            val equalPublishKey = (signature == configSignature)
            // The file checksums are checked only for ProdConfig or when the signature equals the
            // config's signature. Any other case is invalid.
            if (sdkConfig is ProdConfig || equalPublishKey) {
                // The && chain short-circuits: the config asset's SHA-256 is checked first, then
                // the client certificate asset, then the RSA public key asset, and the first
                // mismatch or read error gives false.
                return (
                        try {
                            val bytes = context.assets.open(sdkConfig.configDetect).use { it.readBytes() }
                            // Both sides are uppercased, so this comparison ignores hex case,
                            // while isChecksumMatch compares its hashes exactly.
                            val hexString = bytes.toSHA256StringNormal().uppercase()
                            Log.e("ttt", "isValidateConfigFile: $hexString")
                            hexString == sdkConfig.checksum.uppercase()
                        } catch (e: Exception) {
                            Log.e("ttt", "Exception_isValidateCheckSumFile: ", e);
                            false
                        } &&
                        isChecksumMatch(sdkConfig.clientCert, config.resources.client) &&
                        isChecksumMatch(sdkConfig.publicRsa, config.resources.rsa_public)
                        )
            }
            return false
        }
        return true
    }

    private fun isAdbEnabled(): Boolean {
            // A missing setting reads as 0, and only the value 1 counts as enabled.
            return Settings.Secure.getInt(
                context.contentResolver,
                Settings.Global.ADB_ENABLED, 0
            ) == 1
    }

    /**
     * Hashes the named asset and compares it exactly with the expected string from the config. A
     * missing or unreadable asset is logged and returns false.
     */
    private fun isChecksumMatch(filename: String, data: String) = try {
        val bytes = context.assets.open(filename).use { it.readBytes() }
        bytes.toSHA256StringNormal() == data
    } catch (e: Exception) {
        Log.e("ttt", "Exception_isValidateCheckSumFile: param ", e)
        false
    }
}
