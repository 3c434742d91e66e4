package com.example.encrypt

import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.device.GservicesProvider
import stubs.device.ShadowAdvertisingIdClient
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdvertisingIdClient::class], instrumentedPackages = ["com.google.android.gms.ads.identifier"])
class DeviceIdentificationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun testAnswersTheDeviceIdentifiersAsJson() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Robolectric.setupContentProvider(GservicesProvider::class.java, GservicesProvider.AUTHORITY)
        GservicesProvider.androidId = "255"

        val answer = ArrayBlockingQueue<String>(1)
        DeviceIdentificationUtils().test(app) { answer.put(it) }
        val json = JSONObject(answer.poll(30, TimeUnit.SECONDS)!!)

        assertEquals("a1b2c3d4e5f60718", json.getString("androidId"))
        assertEquals("ff", json.getString("gsfAndroidId"))
        assertEquals(ShadowAdvertisingIdClient.id, json.getString("gaId"))
        assertEquals("${Build.MANUFACTURER}-${Build.BRAND}-${Build.MODEL}", json.getString("deviceName"))
        assertEquals(setOf("androidId", "gsfAndroidId", "gaId", "appSetId", "mediaDRMId", "deviceName"), json.keys().asSequence().toSet())
    }

    @Test
    fun gsfIdIsTheDecimalValueInHexAndAMissingProviderThrows() {
        val utils = DeviceIdentificationUtils()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val missing = assertThrows(Exception::class.java) { runBlocking { utils.GetAppographyData(app) } }
        assertEquals("Fetching GSF failed.", missing.message)

        Robolectric.setupContentProvider(GservicesProvider::class.java, GservicesProvider.AUTHORITY)
        GservicesProvider.androidId = "1234"
        assertEquals("4d2", utils.getGsfAndroidId(app))
        GservicesProvider.androidId = "-1"
        assertEquals("ffffffffffffffff", utils.getGsfAndroidId(app))
        GservicesProvider.androidId = "not a number"
        assertThrows(Exception::class.java) { utils.getGsfAndroidId(app) }
    }
}
