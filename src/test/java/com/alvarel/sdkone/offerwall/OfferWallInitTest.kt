/*
 * Drives OfferWall.init against TestOfferWallServer three times with debug on: a rejected key, an
 * accepted key with a unique id, then a repeat. Results turns each listener callback into a
 * string, so the outcome and its order can be compared as lists. The accepted run is checked
 * request by request: profile init, then guard list, then the init call. That init call carries
 * the key, the debug flag and the profile id that the first response returned.
 */
package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.models.OfferWallInitListener
import com.alvarel.sdkone.offerwall.models.errors.InitError
import com.valrodex.libs.analytics.TestCollector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OfferWallInitTest {

    class Results : OfferWallInitListener {
        val seen = mutableListOf<String>()
        override fun onInitSuccess() { seen.add("success") }
        override fun onInitFailed(error: InitError) { seen.add("failed: ${error.message}") }
    }

    @Test
    fun initRunsTheThreeRequestsAndReportsTheOutcome() {
        val server = TestOfferWallServer()
        TestCollector.startApp()
        val app = RuntimeEnvironment.getApplication()
        OfferWall.debugEnabled = true

        // For bad-key the server answers the init call with 401 and error code 451091, and the SDK
        // turns that into the text asserted below.
        val refused = Results()
        OfferWall.init(OfferWallConfig.Builder(app, "bad-key").build(), refused)
        assertTrue(TestCollector.await { refused.seen.isNotEmpty() })
        assertEquals(listOf("failed: App key provided is invalid."), refused.seen)

        // Clearing here leaves only the accepted run's requests, so the destructuring below takes
        // its first three in order.
        server.requests.clear()
        val accepted = Results()
        OfferWall.init(OfferWallConfig.Builder(app, "good-key").setUniqueId("u-1").build(), accepted)
        assertTrue(TestCollector.await { accepted.seen.isNotEmpty() })
        assertEquals(listOf("success"), accepted.seen)
        val (profile, guard, init) = server.requests
        assertTrue(profile.path!!.startsWith("/v2/basket/profile/init") && profile.getHeader("x-sid")!!.isNotEmpty())
        assertEquals("/v1/basket/guard/list", guard.path)
        assertEquals("good-key", init.getHeader("app-key"))
        assertEquals("true", init.getHeader("x-debug"))
        assertEquals("profile-1", init.getHeader("x-profile"))
        assertTrue(init.body.readUtf8().contains("\"device_info\":[\"4"))

        val again = Results()
        // A second init after a success is checked with no await, so it must report at once, and
        // it sends no new request, so the count stays three.
        OfferWall.init(OfferWallConfig.Builder(app, "good-key").build(), again)
        assertEquals(listOf("success"), again.seen)
        assertEquals(3, server.requests.size)
    }
}
