package one.module.oneshield.detect

import android.content.Context
import android.content.pm.PackageManager

object PackageChecker {

    /**
     * True when the package manager knows any of the named packages.
     */
    fun anyInstalled(context: Context, packageNames: List<String>): Boolean =
        packageNames.any { name ->
            try {
                context.packageManager.getPackageInfo(name, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
}
