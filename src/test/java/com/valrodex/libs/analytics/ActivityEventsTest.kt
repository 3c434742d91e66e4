/*
 * Initialises AnalyticsModule against a TestCollector and drives a plain Activity through its
 * whole lifecycle. The test expects six activity_ events, in lifecycle order and once each, all
 * naming android.app.Activity as screen_class.
 */
package com.valrodex.libs.analytics

import android.app.Activity
import android.os.Bundle
import com.valrodex.libs.analytics.client.main.AnalyticsModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActivityEventsTest {

    @Test
    fun activityLifecycleIsLoggedOnceASessionExists() {
        val collector = TestCollector()
        TestCollector.startApp()
        AnalyticsModule.init(RuntimeEnvironment.getApplication())
        assertTrue(TestCollector.await { AnalyticsModule.isInitialized() })

        Robolectric.buildActivity(Activity::class.java).setup().pause().stop().destroy()
        // A condition that never holds makes await a plain 4 s wait that keeps idling the main
        // looper, so the lifecycle events are stored before the sync event is logged.
        TestCollector.await(4_000) { false }
        AnalyticsModule.getInstance()!!.logEvent("sync", Bundle())

        val stages = listOf("created", "started", "resumed", "paused", "stopped", "destroyed").map { "activity_$it" }
        assertTrue(TestCollector.await { collector.events().map { it["event"].asString }.containsAll(stages) })
        val logged = collector.events().filter { it["event"].asString in stages }
        // Filtering to the six names and comparing lists checks both their order and that none
        // repeats.
        assertEquals(stages, logged.map { it["event"].asString })
        assertTrue(logged.all { it["params"].asJsonObject["ep"].asJsonObject["screen_class"].asString == "android.app.Activity" })
    }
}
