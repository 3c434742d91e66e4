/*
 * Fills a TrackingData with device and app identifiers: advertising id, app set id, GSF id,
 * Android id, a SHA-256 hex of the Widevine device unique id, device model, package name and
 * installed packages. Each of the first three lookups sits in its own try, so a failure leaves
 * only that field unset and collection continues. Fetchers are started on Dispatchers.IO, and
 * their deferreds are awaited in sequence.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context
import android.media.MediaDrm
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.alvarel.sdkone.offerwall.models.TrackingData
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.util.UUID

internal object TrackingCollector {
    suspend fun collectTrackingData(appId: String?, context: Context): TrackingData {
        val trackingData = TrackingData()
        try {
            // withContext moves only the fetcher's blocking setup to IO; await then suspends until
            // the deferred completes and rethrows its failure into the empty catch.
            val gaId = withContext(Dispatchers.IO) {
                AdvertisingIdFetcher(context).fetchGaId()
            }
            trackingData.gaId = gaId.await()
        } catch (ioEx: Exception) {
        }

        try {
            val appSetId: Deferred<String> =
                withContext(Dispatchers.IO) {
                    AppSetIdFetcher(context).fetchAppSetId()
                }
            // A failed deferred rethrows here, as with gaId, leaving appSetId unset.
            trackingData.appSetId = appSetId.await()
        } catch (e: Exception) {
        }

        try {
            trackingData.gsfId = fetchGsfId(context)
        } catch (e: Exception) {
        }

        val androidId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        trackingData.androidId = androidId
        val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
        // Stays empty when MediaDrm cannot be created or the property read throws, so drmId is
        // then an empty string, never null.
        var widevineDeviceUniqueIdHex: String = ""
        var widevineId: ByteArray? = null
        try {
            val mediaDrm = MediaDrm(WIDEVINE_UUID)
            widevineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            mediaDrm.release()
        } catch (e: Exception) {
        }
        if (widevineId != null) {
            // Only the SHA-256 digest of the raw id, always 32 bytes, is hex-encoded and stored.
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(widevineId)
            val digest = messageDigest.digest()
            widevineDeviceUniqueIdHex = bytesToHex(digest)
        }
        trackingData.drmId = widevineDeviceUniqueIdHex
        trackingData.deviceModel = deviceModel()

        trackingData.uniqueId = appId
        trackingData.packageId = context.packageName
        trackingData.currentInstalledApps = PackageHelper(context).getInstalledPackages()
        return trackingData
    }

    fun deviceModel(): String {
        return "${Build.MANUFACTURER}-${Build.BRAND}-${Build.MODEL}"
    }


    /**
     * Queries the Google services content provider for android_id and reads the value from column
     * index 1. A null cursor, no rows, fewer than two columns or a non-numeric value all throw,
     * which collectTrackingData swallows.
     */
    fun fetchGsfId(context: Context): String =
        context.contentResolver.query(
            Uri.parse("content://com.google.android.gsf.gservices"),
            null,
            null,
            arrayOf("android_id"),
            null
        )?.use { cursor ->
            if (!cursor.moveToFirst() || cursor.columnCount < 2) {
                if (!cursor.isClosed) {
                    cursor.close()
                }
                throw Exception("Fetching GSF failed.")
            }

            // The GSF id is stored as a decimal number; it is returned as hex.
            try {
                // Example: the stored value "12345" parses to 12345 and is returned as "3039".
                java.lang.Long.toHexString(java.lang.Long.parseLong(cursor.getString(1)))
            } catch (e: NumberFormatException) {
                if (!cursor.isClosed) {
                    cursor.close()
                }
                throw Exception("Fetching GSF failed.")
            }
        } ?: throw Exception("Fetching GSF failed.")


}
