/*
 * Stand-in for the SDK's native library "mtls-lib", built for the host by the Maven build
 * (target/native/libmtls-lib.so) so that tests and the example can load it.
 * Only the natives the Kotlin/Java code calls are here. The server URL and the key-store password
 * come from the Java system properties oneshield.url and oneshield.keyPass; device values are read
 * from this machine.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <sys/statvfs.h>
#include <sys/sysinfo.h>
#include <sys/utsname.h>

static jstring str(JNIEnv *env, const char *value) { return (*env)->NewStringUTF(env, value); }

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, str(env, name), str(env, ""));
}

/* First line of a file, without its line end; "" when it cannot be read. */
static jstring first_line(JNIEnv *env, const char *path) {
    char line[256] = "";
    FILE *file = fopen(path, "r");
    if (file) {
        if (!fgets(line, sizeof line, file)) line[0] = 0;
        fclose(file);
    }
    line[strcspn(line, "\r\n")] = 0;
    return str(env, line);
}

static jstring number(JNIEnv *env, long long value) {
    char text[32];
    snprintf(text, sizeof text, "%lld", value);
    return str(env, text);
}

/* one.module.oneshield.utils.Config: asset names, paths and the server URL. */
JNIEXPORT jstring JNICALL Java_one_module_oneshield_utils_Config_clientCert(JNIEnv *env, jobject self, jboolean prod) {
    return str(env, prod ? "oneshield_prod.p12" : "client.p12");
}
JNIEXPORT jstring JNICALL Java_one_module_oneshield_utils_Config_publicRSA(JNIEnv *env, jobject self, jboolean prod) {
    return str(env, "public_rsa.pem");
}
JNIEXPORT jstring JNICALL Java_one_module_oneshield_utils_Config_configDetect(JNIEnv *env, jobject self, jboolean prod) {
    return str(env, "detect_config.json");
}
JNIEXPORT jstring JNICALL Java_one_module_oneshield_utils_Config_url(JNIEnv *env, jobject self, jboolean prod) {
    return property(env, "oneshield.url");
}
JNIEXPORT jstring JNICALL Java_one_module_oneshield_utils_Config_pathCallbackHarmful(JNIEnv *env, jobject self) {
    return str(env, "/api/v1/harmful/callback");
}
JNIEXPORT jstring JNICALL Java_one_module_oneshield_utils_Config_pathDeviceProfile(JNIEnv *env, jobject self) {
    return str(env, "/api/v1/device/profile");
}

/* one.moulde.mtls.MTLSHelper: the client key-store password. */
JNIEXPORT jstring JNICALL Java_one_moulde_mtls_MTLSHelper_getKeyPass(JNIEnv *env, jobject self, jboolean debug) {
    return property(env, "oneshield.keyPass");
}

/* one.module.oneshield.detect.DetectController: is anything listening on Frida's default port? */
JNIEXPORT jboolean JNICALL Java_one_module_oneshield_detect_DetectController_detectFridaDefaultPort(JNIEnv *env, jobject self) {
    struct sockaddr_in address = {0};
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return JNI_FALSE;
    address.sin_family = AF_INET;
    address.sin_port = htons(27042);
    address.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    int listening = connect(fd, (struct sockaddr *) &address, sizeof address) == 0;
    close(fd);
    return listening ? JNI_TRUE : JNI_FALSE;
}

/* one.module.oneshield.DeviceProfileController: plain device values of this machine. */
#define PROFILE(name) JNIEXPORT jstring JNICALL Java_one_module_oneshield_DeviceProfileController_##name(JNIEnv *env, jobject self)

PROFILE(getH1) { struct utsname u; uname(&u); return str(env, u.machine); }
PROFILE(getH2) { return number(env, sysconf(_SC_NPROCESSORS_ONLN)); }
PROFILE(getH3) { struct sysinfo s; sysinfo(&s); return number(env, (long long) s.totalram * s.mem_unit); }
PROFILE(getH6) { struct utsname u; uname(&u); return str(env, u.nodename); }
PROFILE(getO1) { struct utsname u; uname(&u); return str(env, u.sysname); }
PROFILE(getO2) { struct utsname u; uname(&u); return str(env, u.release); }
PROFILE(getO3) { struct utsname u; uname(&u); return str(env, u.version); }
PROFILE(getO5) { return first_line(env, "/proc/sys/kernel/hostname"); }
PROFILE(getA1) { return number(env, getpid()); }
PROFILE(getU1) { return first_line(env, "/etc/machine-id"); }
PROFILE(getU2) { return first_line(env, "/proc/sys/kernel/random/boot_id"); }
PROFILE(getU3) { return number(env, getuid()); }
PROFILE(getU9) { struct sysinfo s; sysinfo(&s); return number(env, s.uptime); }
PROFILE(k1) { return str(env, ""); }
PROFILE(k2) { return str(env, ""); }

/* Share of memory in use, 0 to 1. */
JNIEXPORT jfloat JNICALL Java_one_module_oneshield_DeviceProfileController_getU6(JNIEnv *env, jobject self, jobject context) {
    struct sysinfo s;
    if (sysinfo(&s) != 0 || s.totalram == 0) return 0;
    return (jfloat) (s.totalram - s.freeram) / (jfloat) s.totalram;
}

static jlong filesystem(JNIEnv *env, jstring path, int free_only) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    struct statvfs fs;
    int ok = statvfs(chars, &fs) == 0;
    (*env)->ReleaseStringUTFChars(env, path, chars);
    if (!ok) return 0;
    return (jlong) (free_only ? fs.f_bavail : fs.f_blocks) * fs.f_frsize;
}

/* Total and free bytes of the filesystem holding path. */
JNIEXPORT jlong JNICALL Java_one_module_oneshield_DeviceProfileController_getU7(JNIEnv *env, jobject self, jstring path) {
    return filesystem(env, path, 0);
}
JNIEXPORT jlong JNICALL Java_one_module_oneshield_DeviceProfileController_getU8(JNIEnv *env, jobject self, jstring path) {
    return filesystem(env, path, 1);
}
