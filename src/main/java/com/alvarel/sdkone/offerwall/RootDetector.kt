/*
 * Reports the device as rooted when any of several root signs is found, but skips the test-keys
 * tag and su binary checks on emulators.
 */
package com.alvarel.sdkone.offerwall

import android.os.Build
import java.io.File

internal object RootDetector {
    fun isDeviceRooted(): Boolean {
        val isEmu = EmulatorDetector.isEmulator()
        // On emulators the test-keys tag and the su binary are not treated as root signs
        return (!isEmu && Build.TAGS?.contains("test-keys") == true) ||
            File("/system/app/Superuser.apk").exists() ||
            (!isEmu && File("/system/xbin/su").exists()) ||
                canExecuteRootCommand()
    }

    private fun canExecuteRootCommand(): Boolean {
        return try {
            // Starting a process named su succeeds only if such an executable can be launched; the
            // process is destroyed right away, and any launch error means false.
            val process = Runtime.getRuntime().exec("su")
            try {
                process?.destroy()
            } catch (_: Exception) {}
            true
        } catch (e: Exception) {
            false
        }
    }
}
