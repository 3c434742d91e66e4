/*
 * Guesses whether the app runs on an emulator. It first tests Build fields against known emulator
 * markers and then looks for marker files on disk. Because isEmulator short-circuits, the file
 * checks run only when every Build test fails.
 */
package com.alvarel.sdkone.offerwall

import android.os.Build
import java.io.File
import java.util.Locale

object EmulatorDetector {
    private val genyFiles = arrayOf(
        "/dev/socket/genyd",
        "/dev/socket/baseband_genyd"
    )
    private val qemuFiles = arrayOf(
        "/dev/socket/qemud",
        "/dev/qemu_pipe"
    )
    /**
     * These are relative names, which File resolves against the process's current working
     * directory.
     */
    private val x86Files = arrayOf(
        "ueventd.android_x86.rc",
        "x86.prop",
        "ueventd.ttVM_x86.rc",
        "init.ttVM_x86.rc",
        "fstab.ttVM_x86",
        "fstab.vbox86",
        "init.vbox86.rc",
        "ueventd.vbox86.rc"
    )
    private val andyFiles = arrayOf(
        "fstab.andy",
        "ueventd.andy.rc"
    )
    private val noxFiles = arrayOf(
        "fstab.nox",
        "init.nox.rc",
        "ueventd.nox.rc"
    )

    /**
     * Some tests compare case-sensitively, others compare after lowercasing, and others require
     * exact equality. For example, a PRODUCT of "sdk_gphone_x86" already matches contains("sdk"),
     * so evaluation stops there.
     */
    fun isEmulator(): Boolean = (Build.MANUFACTURER.contains("Genymotion")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.lowercase(Locale.ROOT).contains("droid4x")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.HARDWARE.contains("goldfish")
            || Build.HARDWARE.contains("ranchu")
            || Build.HARDWARE == "goldfish"
            || Build.HARDWARE == "vbox86"
            || Build.HARDWARE.lowercase(Locale.getDefault()).contains("nox")
            || Build.PRODUCT.contains("sdk")
            || Build.PRODUCT == "sdk"
            || Build.PRODUCT == "google_sdk"
            || Build.PRODUCT == "sdk_x86"
            || Build.PRODUCT == "vbox86p"
            || Build.PRODUCT.lowercase(Locale.getDefault()).contains("nox")
            || Build.FINGERPRINT.startsWith("generic")
            || Build.BOARD.lowercase(Locale.getDefault()).contains("nox")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            || anyFileExists(genyFiles)
            || anyFileExists(andyFiles)
            || anyFileExists(noxFiles)
            || anyFileExists(x86Files)
            || anyFileExists(qemuFiles))

    /**
     * Returns true at the first path that exists, and false for an empty array.
     */
    private fun anyFileExists(files: Array<String>): Boolean {
        for (file in files) {
            if (File(file).exists()) return true
        }
        return false
    }
}
