/*
 * Queries the package manager, app-ops and usage-stats services about this app and other apps:
 * listing non-system packages, hashing an app's signing certificates, checking whether an app is
 * installed, reading this app's version, launching an app, and checking usage-stats access and
 * today's use. Each method builds its own query from the stored context, so the methods share no
 * state and can be called in any order. Branches on Build.VERSION.SDK_INT choose the API that fits
 * the running Android version.
 */
package com.alvarel.sdkone.offerwall

import android.app.AppOpsManager
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.Process
import android.util.Base64
import android.widget.Toast
import com.alvarel.sdkone.offerwall.models.InstalledPackageModel
import java.security.MessageDigest
import java.util.Calendar

internal class PackageHelper(val context: Context) {

    fun getInstalledPackages(): ArrayList<InstalledPackageModel> {

        // A failed query is printed and then treated as no packages, so the result is an empty
        // list rather than an exception.
        val installedPackages = try {
            context.packageManager
                .getInstalledPackages(PackageManager.GET_META_DATA)
        } catch (e: Throwable) {
            e.printStackTrace()
            emptyList()
        }

        // Keeps only packages whose flags lack FLAG_SYSTEM, so preinstalled system apps are
        // dropped.
        val filtered = installedPackages.filter {
            (it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0
        }

        return ArrayList(filtered.map { InstalledPackageModel(it.packageName, it.firstInstallTime) })
    }

    /**
     * Compares filesDir with the default path for user 0; a secondary user profile or any
     * relocated data directory makes this true.
     */
    fun isDataDirModified(): Boolean {
        val dataDir = context.applicationContext.filesDir.path
        return dataDir != "/data/user/0/${context.applicationContext.packageName}/files"
    }

    /**
     * Returns null for a null or empty name, and also when no hash was collected, which includes a
     * missing package because every exception is swallowed.
     */
    fun getSignatureHashes(packageName: String?): ArrayList<String>? {
        if (packageName == null || packageName.isEmpty()) {
            return null
        }

        val signatureHashes = mutableListOf<String>()
        try {
            // TIRAMISU and later need the PackageInfoFlags overload; from P on, signing
            // certificates are requested instead of the older signatures.
            val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong()))
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            }

            // From P the signers come from signingInfo, matching the flag used above; earlier
            // versions read the signatures array.
            val signatures: Array<Signature> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.signingInfo.apkContentsSigners
            } else {
                packageInfo.signatures
            }

            for (signature in signatures) {
                // A fresh digest per signature keeps each hash independent of the others.
                val md = MessageDigest.getInstance("SHA256")
                md.update(signature.toByteArray())
                // SHA-256 yields 32 bytes, which encode to 44 Base64 characters; Base64.DEFAULT
                // also appends a newline, so each stored string ends with one.
                val hashBase64 = Base64.encode(md.digest(), Base64.DEFAULT).toString(Charsets.UTF_8)
                signatureHashes.add(hashBase64)
                SdkLogger.logVerbose(SdkLogger.getSimpleClassName(this), "Package: $packageName Signature key: $hashBase64 ${signature.hashCode()}")
            }
        } catch (e: Exception) {
            // Package not found or signatures unavailable
        }

        return if (signatureHashes.isEmpty()) null else ArrayList(signatureHashes)
    }

    /**
     * True only when lastTimeUsed lies between local midnight today and now; a package with no
     * usage entry gets 0, which is before midnight and so gives false. The result depends on
     * usage-stats access, see hasUsageStatsPermission.
     */
    fun wasRecentlyUsed(packageName: String): Boolean {
        // Set the start time to today at midnight
        val startTime = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // Set the end time to now
        val endTime = Calendar.getInstance().timeInMillis

        // Query UsageStats
        val usageStatsManager = context.getSystemService(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) Context.USAGE_STATS_SERVICE
            else "android.content.Context.USAGE_STATS_SERVICE"
        ) as UsageStatsManager

        val statsMap: Map<String, UsageStats> =
            usageStatsManager.queryAndAggregateUsageStats(startTime, endTime)
        val appUsage = statsMap[packageName]
        // Check if the app was used today
        return appUsage?.lastTimeUsed ?: 0L >= startTime && appUsage?.lastTimeUsed ?: 0L <= endTime
    }

    /**
     * From P the long version code is read, else the int versionCode; both are turned into
     * strings.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getVersionCode(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()
        } else {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        }
    }

    /**
     * Any lookup failure, such as NameNotFoundException, counts as not installed; the requested
     * flags only change what is loaded, not the answer.
     */
    fun isPackageInstalled(androidPackageName: String): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(androidPackageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong()))
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(androidPackageName, PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                context.packageManager.getPackageInfo(androidPackageName, PackageManager.GET_SIGNATURES)
            }
            return true
        } catch (ex: Exception) {
            return false
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getVersionName(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.toString()
        } else {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }
    }

    /**
     * Shows a toast for each outcome: not installed, installed but without a launch intent, or
     * launched. NEW_TASK lets the launch work from a non-activity context.
     */
    fun launchApp(appPackageName: String) {
        if (isPackageInstalled(appPackageName)) {
            val launchIntent: Intent? = context.packageManager.getLaunchIntentForPackage(appPackageName)
            launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (launchIntent == null) {
                Toast.makeText(context, "Use the offer app for sometime", Toast.LENGTH_SHORT).show()
            } else {
                context.startActivity(launchIntent)
                Toast.makeText(context, "Opening app...", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "App not found.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks the GET_USAGE_STATS app-op for this app's uid; only MODE_ALLOWED counts, so
     * MODE_DEFAULT returns false.
     */
    fun hasUsageStatsPermission(): Boolean {
        val appOps = (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.packageName
            )
        } else {
            appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.packageName
            )
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }
}
