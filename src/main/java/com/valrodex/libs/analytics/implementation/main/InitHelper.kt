/*
 * Builds the payload that starts an analytics session from the running device and app: the package
 * name, a device record, a time-zone record and the app's version details. getCreateSessionRequest
 * is the entry point. It calls the other builders one after another and hands their results to
 * CreateSessionRequest.new. The advertising identifier comes from AdvertisingIdClient only when
 * collection is allowed and the lookup succeeds. Otherwise a random UUID kept in the
 * shared-preference helper is used, and it is reused across calls.
 */
package com.valrodex.libs.analytics.implementation.main

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.ads.identifier.AdvertisingIdClient
import com.valrodex.libs.analytics.implementation.ISharedPreferenceHelper
import com.valrodex.libs.analytics.implementation.main.networking.AppInfo
import com.valrodex.libs.analytics.implementation.main.networking.CreateSessionRequest
import com.valrodex.libs.analytics.implementation.main.networking.DeviceLog
import com.valrodex.libs.analytics.implementation.main.networking.GeoLog
import kotlinx.coroutines.guava.await
import java.util.TimeZone
import java.util.UUID

suspend fun getCreateSessionRequest(context: Context, canCollectAdvId: Boolean , sharedPref: ISharedPreferenceHelper): CreateSessionRequest {
    val appId = context.packageName
    // The device record is built first and may suspend while the advertising id lookup completes.
    val device = newDeviceLog(context , canCollectAdvId, sharedPref)
    val geo = newGeoLog(context)
    val appInfo = newAppInfo(context)
    return CreateSessionRequest.new(
        appId,
        device,
        geo,
        appInfo
    )
}

suspend fun newDeviceLog(context: Context, canCollectAdvId: Boolean  ,sharedPref: ISharedPreferenceHelper): DeviceLog {
    val advId = if (canCollectAdvId) {
        try {
            // The future from AdvertisingIdClient is awaited without blocking a thread, and any
            // Throwable it raises falls through to the stored id.
            val advIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context).await()
            advIdInfo.id
        } catch (e : Throwable) {
            getAdvIdFromSharedPref(sharedPref)
        }
    } else {
        getAdvIdFromSharedPref(sharedPref)
    }
    // For example, manufacturer "Google" and model "Pixel 5" give "Google-Pixel 5".
    val deviceModel = "${Build.MANUFACTURER}-${Build.MODEL}"
    val osVersion = Build.VERSION.RELEASE // e.g. 11
    val deviceId = ""
    // An SDK_INT of 30 becomes 30.0.
    val sdkLevel = Build.VERSION.SDK_INT.toFloat() // SDK number (e.g. 23)
    val platform = "android"
    return  DeviceLog(
        deviceId,
        0,
        sdkLevel,
        advId,
        platform,
        deviceModel,
        osVersion
    )
}

/**
 * Creates a UUID and stores it on the first call that finds an empty value, so later calls return
 * that same id.
 */
private fun getAdvIdFromSharedPref(helper: ISharedPreferenceHelper): String {
    if (helper.advId.isEmpty()) {
        helper.advId = UUID.randomUUID().toString()
    }
    return helper.advId
}


suspend fun newGeoLog(context: Context): GeoLog {
    // displayName is the default zone's long, non-daylight name in the default locale.
    val timeZone = TimeZone.getDefault()
    return GeoLog(
        timeZone.displayName,
        ""
    )
}

suspend fun newAppInfo(context: Context): AppInfo {
    // Looks up the app's own package, so the name is always installed.
    val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
    return AppInfo(
        info.versionCode,
        info.versionName,
        context.packageName
    )
}
