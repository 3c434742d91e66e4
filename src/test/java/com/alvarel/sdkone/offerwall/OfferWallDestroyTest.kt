/*
 * Checks two global SDK switches on a Robolectric host. The debugEnabled property reads back what
 * was set and is sent as the x-debug header of the last init request. After destroy, a launch does
 * not open the wall but reports a fixed message through the listener's onFailed. The test server
 * is created first so the init request is recorded and answered.
 */
package com.alvarel.sdkone.offerwall

import android.app.Activity
import com.alvarel.sdkone.offerwall.models.OfferWallInitListener
import com.alvarel.sdkone.offerwall.models.OfferWallListener
import com.alvarel.sdkone.offerwall.models.Reward
import com.alvarel.sdkone.offerwall.models.errors.InitError
import com.valrodex.libs.analytics.TestCollector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OfferWallDestroyTest {

    @Test
    fun destroyRefusesLaunchAndDebugFlagReadsBack() {
        val server = TestOfferWallServer()
        TestCollector.startApp()
        val app = RuntimeEnvironment.getApplication()
        val failures = mutableListOf<String>()
        val listener = object : OfferWallListener {
            override fun onOfferWallShowed() {}
            override fun onRewardClaimed(reward: Reward) {}
            override fun onOfferWallClosed() {}
            override fun onFailed(message: String) { failures.add(message) }
        }
        OfferWall.debugEnabled = false
        assertFalse(OfferWall.debugEnabled)

        var initialized = false
        OfferWall.init(OfferWallConfig.Builder(app, "good-key").build(), object : OfferWallInitListener {
            override fun onInitSuccess() { initialized = true }
            override fun onInitFailed(error: InitError) {}
        })
        // Init reports asynchronously, so the test polls until onInitSuccess has set the flag.
        assertTrue(TestCollector.await { initialized })
        assertEquals("false", server.requests.last().getHeader("x-debug"))

        OfferWall.destroy()
        OfferWall.launch(Robolectric.buildActivity(Activity::class.java).setup().get(), listener)
        // Exactly one failure is recorded, and it has this text.
        assertEquals(listOf("Offer Wall SDK must be initialized before the offer wall can be launched."), failures)
    }
}
