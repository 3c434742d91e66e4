/*
 * Gathers fraud codes for this device into one list for the init request. collectFraudCodes
 * fetches the guard list of blocked packages, checks its count against its entries and against
 * installed packages, then adds device checks: emulator or real device, root, developer settings,
 * VPN and a modified data directory. A failed fetch adds ApiErrorDetected and continues with the
 * invalid list, so the device checks run either way.
 */
package com.alvarel.sdkone.offerwall

import android.provider.Settings
import com.alvarel.sdkone.offerwall.network.models.NetworkResponse
import com.alvarel.sdkone.offerwall.shields.models.BLAppsNetworkResponse
import com.alvarel.sdkone.offerwall.shields.models.BlackListedModel

/**
 * Collects the DetectionResult codes that hold for this device.
 */
internal class BlackListChecker(private val profileRepository: ProfileRepository) {

    suspend fun collectFraudCodes(): ArrayList<String> {
        val context = OfferWall.applicationContext
        val packageHelper = PackageHelper(context)
        val codes = ArrayList<String>()

        val guardList = when (val response = profileRepository.fetchGuardList()) {
            is NetworkResponse.Success -> response.data
            else -> {
                codes.add(DetectionResult.ApiErrorDetected.code)
                BLAppsNetworkResponse.getInvalid()
            }
        }
        // Entries are split on commas, trimmed and empties dropped; an unparseable count becomes
        // 0. For "a, b,,c" with count "3" the list is [a, b, c] and matches; with count "2"
        // NetworkCallManipulationDetected is added.
        val blackListed = guardList.packages.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            .let { BlackListedModel(it, guardList.count.toIntOrNull() ?: 0) }
        if (blackListed.packages.size != blackListed.appCount) {
            codes.add(DetectionResult.NetworkCallManipulationDetected.code)
        }
        val found = packageHelper.getInstalledPackages().map { it.packageName }.filter { it in blackListed.packages }
        if (found.isNotEmpty()) {
            codes.add(DetectionResult.BlackListedAppsFound(found).code)
        }

        // Exactly one of EmulatorDetected or RealDeviceDetected is always added.
        codes.add(
            if (EmulatorDetector.isEmulator()) DetectionResult.EmulatorDetected.code
            else DetectionResult.RealDeviceDetected.code
        )
        if (RootDetector.isDeviceRooted()) codes.add(DetectionResult.RootedDeviceDetected.code)
        // Absent setting reads as 0, which adds nothing.
        if (Settings.Global.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0) {
            codes.add(DetectionResult.DevModeDetected.code)
        }
        if (isVpnActive(context)) codes.add(DetectionResult.VpnDetected.code)

        if (packageHelper.isDataDirModified()) {
            codes.add(DetectionResult.CloneEnvDetected.code)
            val dataDir = context.filesDir.path
            when {
                // Only the first matching case adds a code: /data/user/10/ gives UserNotZero;
                // /data/user/0/ matches none, leaving only CloneEnvDetected.
                Regex("^/data/user/(\\d+)/").find(dataDir)?.groupValues?.get(1)?.let { it != "0" } == true ->
                    codes.add(DetectionResult.CloneEnvUserNotZeroDetected.code)
                dataDir.startsWith("/data/data/") -> codes.add(DetectionResult.CloneEnvDataDetected.code)
                dataDir.startsWith("/mnt/") -> codes.add(DetectionResult.CloneEnvMntDetected.code)
            }
        }
        return codes
    }
}
