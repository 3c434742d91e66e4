/*
 * Gathers several device identifiers and packs them into one JSON string under the keys androidId,
 * gsfAndroidId, gaId, appSetId, mediaDRMId and deviceName. test launches GetAppographyData on this
 * instance's IO scope and passes the JSON to the callback. GetAppographyData calls each getter in
 * turn. It wraps the GSF, advertising-id and App Set lookups so that their failures become empty
 * strings, while it calls the other getters directly. getMediaDRMId tries several DRM schemes and
 * reports a SHA-256 hex digest of the id it keeps.
 */
package com.example.encrypt

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.media.MediaDrm
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID

class DeviceIdentificationUtils {
    val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The callback runs on an IO dispatcher thread, not the main thread, so the caller must post
     * any UI work itself.
     */
    fun test(context: Context, result: (String) -> Unit) {
        scope.launch {
            val data = GetAppographyData(context)
            result(data)
        }
    }

    /**
     * A failed GSF, advertising-id or App Set lookup becomes an empty string, so the JSON is always
     * returned.
     */
    suspend fun GetAppographyData(context: Context): String {
        val androidId = getAndroidUUID(context)
        val gsfId = runCatching { getGsfAndroidId(context) }.getOrDefault("")
        val gaId = runCatching { getUserGaId(context) }.getOrDefault("")
        val appSetId = runCatching { getAppSetId(context).await() }.getOrDefault("")
        val mediaDrmId = getMediaDRMId()
        val deviceName = getUserDeviceName()
        return JSONObject().apply {
            put("androidId", androidId)
            put("gsfAndroidId", gsfId)
            put("gaId", gaId)
            put("appSetId", appSetId)
            put("mediaDRMId", mediaDrmId)
            put("deviceName", deviceName)
        }.toString()
    }

    /**
     * Runs on an IO thread when reached through GetAppographyData, and a null advertising id
     * becomes an empty string.
     */
    fun getUserGaId(context: Context): String {
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        val gaId = adInfo.id.orEmpty()
        return gaId
    }

    /**
     * Returns the deferred at once. The listener completes it later with the id or an
     * IllegalStateException, and GetAppographyData's await then yields the id or rethrows into its
     * runCatching.
     */
    suspend fun getAppSetId(context: Context): CompletableDeferred<String> {
        return withContext(Dispatchers.IO) {
            val deferred = CompletableDeferred<String>()
            val client = AppSet.getClient(context)

            client.appSetIdInfo.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    deferred.completeWith(Result.success(task.result.id))
                } else {
                    deferred.completeWith(Result.failure(IllegalStateException("Unable to fetch App Set Id.")))
                }
            }
            deferred
        }
    }

    /**
     * Throws when the provider is missing, returns no row, has fewer than two columns, or holds a
     * null or non-decimal value.
     */
    fun getGsfAndroidId(context: Context): String {
        // Passes "android_id" as the selection arguments and reads the value from column index 1
        // of the first row.
        val URI = Uri.parse("content://com.google.android.gsf.gservices")
        val ID_KEY = "android_id"
        val params = arrayOf(ID_KEY)
        val c: Cursor? = context.contentResolver.query(URI, null, null, params, null)
        // The cursor is closed on every exit: here when the query fails, and in both branches of
        // the try below.
        if (c == null || !c.moveToFirst() || c.columnCount < 2) {
            if (c != null && !c.isClosed) c.close()
            throw Exception("Fetching GSF failed.")
        }
        try {
            // The stored decimal string is parsed as a Long and rewritten as lowercase hex, so
            // "255" becomes "ff" and "-1" becomes "ffffffffffffffff".
            val gsfId = java.lang.Long.toHexString(c.getString(1).toLong())
            if (!c.isClosed) c.close()
            return gsfId
        } catch (e: Exception) {
            if (!c.isClosed) c.close()
            throw Exception("Fetching GSF failed.")
        }
    }

    /**
     * The annotation only silences lint's HardwareIds warning for reading ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidUUID(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getUserDeviceName(): String {
        // The three build values are joined with hyphens in the order manufacturer, brand, model.
        return Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL
    }


    fun getMediaDRMId(): String {
        val WIDEVINE_UUID = UUID(-1301668207276963122L, -6645017420763422227L)
        val COMMON_PSSH_UUID = UUID(1186680826959645954L, -5988876978535335093L)
        val CLEARKEY_UUID = UUID(-2129748144642739255L, 8654423357094679310L)
        val PLAYREADY_UUID = UUID(-7348484286925749626L, -6083546864340672619L)
        // The last DRM scheme that reports a device id wins
        var deviceUniqueId: ByteArray? = null
        // Each scheme is tried on its own, and one that is unsupported or throws leaves the
        // earlier value in place. The kept id therefore comes first from PLAYREADY_UUID, then
        // CLEARKEY_UUID, COMMON_PSSH_UUID and WIDEVINE_UUID.
        try {
            val wvDrm = MediaDrm(WIDEVINE_UUID)
            deviceUniqueId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            wvDrm.release()
        } catch (ignored: Exception) {
        }
        try {
            val commonPsshDrm = MediaDrm(COMMON_PSSH_UUID)
            deviceUniqueId = commonPsshDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            commonPsshDrm.release()
        } catch (ignored: Exception) {
        }
        try {
            val clearKeyDrm = MediaDrm(CLEARKEY_UUID)
            deviceUniqueId = clearKeyDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            clearKeyDrm.release()
        } catch (ignored: Exception) {
        }
        try {
            val playReadyDrm = MediaDrm(PLAYREADY_UUID)
            deviceUniqueId = playReadyDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            playReadyDrm.release()
        } catch (ignored: Exception) {
        }

        // Any raw id hashes to 32 bytes, so a found id always yields 64 hex characters, and the
        // result is empty only when no scheme returned an id.
        return if (deviceUniqueId != null) {
            val md = MessageDigest.getInstance("SHA-256")
            md.update(deviceUniqueId)
            val mediaDRMId = md.digest()
            toHexString(mediaDRMId)
        } else {
            ""
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, with negative bytes treated as unsigned, so -1
     * formats as "ff" and 10 as "0a".
     */
    private fun toHexString(bytes: ByteArray): String {
        return bytes.joinToString("") {
            java.lang.String.format("%02x", it)
        }
    }
}
