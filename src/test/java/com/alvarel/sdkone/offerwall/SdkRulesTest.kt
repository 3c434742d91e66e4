/*
 * Checks the SDK's fraud codes, its network error mapping and its signature encryption. fraudCodes
 * points the SDK's global application context at a given context and queues one guard-list
 * response on a local MockWebServer. It then runs BlackListChecker over a fresh Retrofit service.
 * Each call therefore sees exactly one server answer plus whatever device state the test has
 * shadowed so far, and the tests assert which string codes appear in the result.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import com.alvarel.sdkone.offerwall.network.models.NetworkResponse
import com.example.encrypt.AES
import com.example.encrypt.EncryptionUtils.toMd5
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    private fun fraudCodes(context: Context = app, guard: MockResponse): List<String> {
        // The context is stored globally, so it stays set for later calls until it is replaced.
        OfferWall.applicationContext = context
        server.enqueue(guard)
        val service = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create())
            .build().create(OfferwallService::class.java)
        // runBlocking waits for the suspending check, so the returned list is complete.
        return runBlocking { BlackListChecker(ProfileRepository(service, Dispatchers.IO)).collectFraudCodes() }
    }

    /**
     * Builds a guard body: p is the comma-separated package list and c is the count the server
     * claims for it.
     */
    private fun guard(p: String, c: String) = MockResponse().setBody("""{"p":"$p","c":"$c","ex":""}""")

    @Test
    fun guardListGivesApiErrorCountMismatchAndBlacklistedInstalls() {
        // A 500 from the guard list gives 418 and not 419.
        val failed = fraudCodes(guard = MockResponse().setResponseCode(500))
        assertTrue("418" in failed)
        assertFalse("419" in failed)

        // Two listed packages against a claimed count of 3 gives 419.
        assertTrue("419" in fraudCodes(guard = guard("a.b,c.d", "3")))

        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.blocked.app"
            applicationInfo = ApplicationInfo().apply { packageName = "com.blocked.app" }
        })
        // With com.blocked.app installed and listed, 412 appears, while listing only x.y leaves it
        // out. A 200 answer with a matching count gives neither 418 nor 419.
        val found = fraudCodes(guard = guard("com.blocked.app,x.y", "2"))
        assertTrue("412" in found)
        assertFalse("412" in fraudCodes(guard = guard("x.y", "1")))
        assertFalse("418" in found || "419" in found)
    }

    @Test
    fun deviceChecksGiveTheirCodes() {
        // On Robolectric's default device, 420 appears and 415, 417 and 421 don't.
        val plain = fraudCodes(guard = guard("", "0"))
        assertTrue("420" in plain && "415" !in plain && "417" !in plain && "421" !in plain)

        // An emulator-like fingerprint, test-keys tags, developer settings on and a VPN transport
        // are all applied before a single run. That run gives 415, 417 and 421 and drops 420.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic")
        ShadowBuild.setTags("test-keys")
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpn)
        val flagged = fraudCodes(guard = guard("", "0"))
        assertTrue("415" in flagged && "420" !in flagged && "417" in flagged && "421" in flagged)

        // Only the fingerprint changes back, while the tags, developer setting and VPN stay; this
        // run then gives 416.
        ShadowBuild.setFingerprint("brand/product/device")
        assertTrue("416" in fraudCodes(guard = guard("", "0")))
    }

    @Test
    fun dataDirOutsideUserZeroGivesTheCloneCodes() {
        // getApplicationContext returns the wrapper itself, so a check that goes through the
        // application context still sees the overridden files dir. Only codes from 422 upward are
        // kept.
        fun codesFor(path: String) = fraudCodes(object : ContextWrapper(app) {
            override fun getFilesDir() = File(path)
            override fun getApplicationContext() = this
        }, guard("", "0")).filter { it.toInt() >= 422 }

        // User 0's data dir gives no such codes. Every other form gives 422 plus a second code set
        // by the path form: 423 for another user id, 424 for /data/data and 425 for /mnt/expand.
        assertEquals(emptyList<String>(), codesFor("/data/user/0/${app.packageName}/files"))
        assertEquals(listOf("422", "423"), codesFor("/data/user/10/${app.packageName}/files"))
        assertEquals(listOf("422", "424"), codesFor("/data/data/${app.packageName}/files"))
        assertEquals(listOf("422", "425"), codesFor("/mnt/expand/u/${app.packageName}/files"))
    }

    @Test
    fun safeApiCallTurnsEachOutcomeIntoAResponseAndKnownCodesIntoTheirText() = runBlocking {
        // A block that returns normally is wrapped as a success.
        assertEquals(NetworkResponse.success(1), safeApiCall(Dispatchers.IO) { 1 })

        val body = """{"error":"Invalid app key","error_code":451091}""".toResponseBody()
        // An HTTP 401 whose JSON body has error and error_code becomes an error response with that
        // code and text. failureMessage maps 451091 to a fixed sentence but passes the text of an
        // unknown code through unchanged.
        val refused = safeApiCall(Dispatchers.IO) { throw HttpException(Response.error<Unit>(401, body)) }
        assertEquals(NetworkResponse.error(451091, "Invalid app key"), refused)
        assertEquals("App key provided is invalid.", OfferWallInitializer.failureMessage(refused))
        assertEquals("Busy", OfferWallInitializer.failureMessage(NetworkResponse.error(1, "Busy")))

        // An IOException becomes a failure with no code and the exception's message, which
        // failureMessage returns as is.
        val offline = safeApiCall(Dispatchers.IO) { throw IOException("no route") }
        assertEquals(NetworkResponse.failure(null, "no route"), offline)
        assertEquals("no route", OfferWallInitializer.failureMessage(offline))
    }

    @Test
    fun signatureDecryptsUnderTheKeyDerivedFromTheSameId() {
        val id = "user-9"
        val text = buildSignature(id, """{"offer_id":1}""")!!
        // The key is three MD5 rounds over the form '#id_length_id#'; for user-9 that string is
        // '#user-9_6_user-9#'.
        val key = "#${id}_${id.length}_$id#".toMd5().toMd5().toMd5()
        assertEquals("""{"offer_id":1}""", AES.decrypt(AES.generateAESKey(key), AES.decodeDecryptedText(text)!!).decodeToString())
    }
}
