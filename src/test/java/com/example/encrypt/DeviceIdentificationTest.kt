/*
 * Robolectric tests for DeviceIdentificationUtils, whose test method hands every identifier to a
 * callback as one JSON string. answerOfTest turns that callback into a return value by idling the
 * main looper until an answer arrives. The configured shadows supply the advertising, app-set and
 * MediaDrm values. GservicesProvider supplies the GSF android_id only once a test registers it, so
 * each test chooses whether that provider exists.
 */
package com.example.encrypt

import android.os.Build
import android.os.Looper
import android.provider.Settings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.device.GservicesProvider
import stubs.device.ShadowAdvertisingIdClient
import stubs.device.ShadowAppSet
import stubs.device.ShadowMediaDrm
import java.security.MessageDigest
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Robolectric instruments only Android classes by default, so the gms packages are listed for the
 * advertising-id and app-set shadows to take effect.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdvertisingIdClient::class, ShadowAppSet::class, ShadowMediaDrm::class],
    instrumentedPackages = ["com.google.android.gms.ads.identifier", "com.google.android.gms.appset"])
class DeviceIdentificationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun testAnswersTheDeviceIdentifiersAsJson() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Robolectric.setupContentProvider(GservicesProvider::class.java, GservicesProvider.AUTHORITY)
        // The provider stores 255 in decimal, so gsfAndroidId is expected as its hex form, ff.
        GservicesProvider.androidId = "255"

        val json = answerOfTest(DeviceIdentificationUtils())

        assertEquals("a1b2c3d4e5f60718", json.getString("androidId"))
        assertEquals("ff", json.getString("gsfAndroidId"))
        assertEquals(ShadowAdvertisingIdClient.id, json.getString("gaId"))
        assertEquals(ShadowAppSet.id, json.getString("appSetId"))
        // Expected as lowercase SHA-256 hex with two digits per byte, so a byte below 0x10 keeps
        // its leading zero.
        val drmId = MessageDigest.getInstance("SHA-256").digest(ShadowMediaDrm.deviceUniqueId).joinToString("") { "%02x".format(it) }
        assertEquals(drmId, json.getString("mediaDRMId"))
        assertEquals("${Build.MANUFACTURER}-${Build.BRAND}-${Build.MODEL}", json.getString("deviceName"))
        // Comparing the whole key set fails on any missing or extra field.
        assertEquals(setOf("androidId", "gsfAndroidId", "gaId", "appSetId", "mediaDRMId", "deviceName"), json.keys().asSequence().toSet())
    }

    private fun answerOfTest(utils: DeviceIdentificationUtils): JSONObject {
        val answer = ArrayBlockingQueue<String>(1)
        utils.test(app) { answer.put(it) }
        var answered: String? = null
        // Each round first runs work posted to the main thread, then waits up to 50 ms; after 600
        // empty rounds answered stays null and the !! below fails the test.
        repeat(600) { if (answered == null) { shadowOf(Looper.getMainLooper()).idle(); answered = answer.poll(50, TimeUnit.MILLISECONDS) } }
        return JSONObject(answered!!)
    }

    @Test
    fun gsfIdIsTheDecimalValueInHexAndAMissingProviderLeavesItEmpty() {
        val utils = DeviceIdentificationUtils()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // With no provider registered, the JSON carries an empty gsfAndroidId while the other ids
        // still arrive, yet the direct call below throws.
        val missing = answerOfTest(utils)
        assertEquals("", missing.getString("gsfAndroidId"))
        assertEquals(ShadowAppSet.id, missing.getString("appSetId"))
        assertThrows(Exception::class.java) { utils.getGsfAndroidId(app) }

        Robolectric.setupContentProvider(GservicesProvider::class.java, GservicesProvider.AUTHORITY)
        GservicesProvider.androidId = "1234"
        // 1234 in hex is 4d2 (4·256 + 13·16 + 2).
        assertEquals("4d2", utils.getGsfAndroidId(app))
        GservicesProvider.androidId = "-1"
        // -1 comes out as the 64-bit two's-complement pattern, sixteen f digits.
        assertEquals("ffffffffffffffff", utils.getGsfAndroidId(app))
        GservicesProvider.androidId = "not a number"
        assertThrows(Exception::class.java) { utils.getGsfAndroidId(app) }
    }
}
