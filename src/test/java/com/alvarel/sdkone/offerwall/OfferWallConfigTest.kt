/*
 * Checks that building a config with an empty app key throws MissingConfigException, and that a
 * config with a key and a unique id starts analytics. The analytics start event must then carry
 * the key, the id and the host app's package name.
 */
package com.alvarel.sdkone.offerwall

import android.os.Bundle
import com.alvarel.sdkone.offerwall.models.errors.MissingConfigException
import com.valrodex.libs.analytics.TestCollector
import com.valrodex.libs.analytics.client.main.AnalyticsModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OfferWallConfigTest {

    @Test
    fun emptyKeyThrowsAndAGoodOneSetsUpAnalytics() {
        val collector = TestCollector()
        TestCollector.startApp()
        val app = RuntimeEnvironment.getApplication()
        assertThrows(MissingConfigException::class.java) { OfferWallConfig.Builder(app, "").build() }

        OfferWallConfig.Builder(app, "key-1").setUniqueId("u-1").build()
        // Events before the session exists are dropped, so the second build is the one logged.
        assertTrue(TestCollector.await { AnalyticsModule.isInitialized() })
        OfferWallConfig.Builder(app, "key-1").setUniqueId("u-1").build()
        // The predicate is never true, so this only lets four seconds pass before one more event
        // is logged and the collector is searched.
        TestCollector.await(4_000) { false }
        AnalyticsModule.getInstance()!!.logEvent("sync", Bundle())

        assertTrue(TestCollector.await { collector.events().any { it["event"].asString == "analytics_start" } })
        // Only the first analytics_start event is read, and the config values sit in a nested dp
        // object inside its params.
        val dp = collector.events().first { it["event"].asString == "analytics_start" }["params"].asJsonObject["dp"].asJsonObject
        assertEquals("key-1", dp["app_key"].asString)
        assertEquals("u-1", dp["unique_id"].asString)
        assertEquals(app.packageName, dp["pn"].asString)
    }
}
