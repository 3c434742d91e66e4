/*
 * Runs the module end to end against a TestCollector. Init must send exactly one session. Events
 * logged afterwards must reach the collector carrying that session's id and the user id, user
 * properties and default parameters in force when each event was logged. The test finally waits
 * for the Room store to be empty.
 */
package com.valrodex.libs.analytics

import android.os.Bundle
import androidx.core.os.bundleOf
import com.valrodex.libs.analytics.client.main.AnalyticsModule
import com.valrodex.libs.analytics.implementation.room.BatchedEventDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsModuleTest {

    @Test
    fun initSendsTheSessionAndDeliversLoggedEvents() {
        val collector = TestCollector()
        val app = RuntimeEnvironment.getApplication()
        TestCollector.startApp()
        assertFalse(AnalyticsModule.isInitialized())

        AnalyticsModule.init(app)
        assertTrue(TestCollector.await { collector.sessions.isNotEmpty() && AnalyticsModule.isInitialized() })
        // single fails if init sent more than one session.
        val session = collector.sessions.single()
        assertEquals(app.packageName, session["module"].asString)
        assertEquals(app.packageName, session["app"].asJsonObject["pn"].asString)
        assertTrue(session["device"].asJsonObject["advid"].asString.isNotEmpty())

        val analytics = AnalyticsModule.getInstance()!!
        analytics.setUserId("u-1")
        analytics.setUserProperty("tier", "gold")
        analytics.defaultParameters(bundleOf("app_key" to "k-1"))
        analytics.logEvent("level_up", bundleOf("level" to 3))
        // Removed between the two events: level_up still carries tier gold and purchase carries no
        // tier, which shows that properties are captured when an event is logged.
        analytics.removeUserProperty("tier")
        analytics.logEvent("purchase", Bundle())

        // The batcher stores the burst within its 3 s interval; the next logged event starts the sync.
        TestCollector.await(4_000) { false }
        analytics.logEvent("sync", Bundle())
        // session_start, first_open and event_health_report are never logged here, so the module
        // emits them itself.
        assertTrue(TestCollector.await { collector.events().map { it["event"].asString }.containsAll(listOf("session_start", "first_open", "level_up", "purchase", "event_health_report")) })
        val events = collector.events()
        val levelUp = events.single { it["event"].asString == "level_up" }
        assertEquals(session["session_id"].asString, levelUp["sid"].asString)
        val params = levelUp["params"].asJsonObject
        assertEquals("k-1", params["dp"].asJsonObject["app_key"].asString)
        assertEquals("gold", params["up"].asJsonObject["tier"].asString)
        // The user id travels as app_uid among the up values.
        assertEquals("u-1", params["up"].asJsonObject["app_uid"].asString)
        assertEquals(3, params["ep"].asJsonObject["level"].asInt)
        assertFalse(events.single { it["event"].asString == "purchase" }["params"].asJsonObject["up"].asJsonObject.has("tier"))
        // Each delivered batch is deleted from the store.
        val dao = BatchedEventDatabase.getInstance(app).eventDao()
        // Polled, since deletion can trail the delivery that the collector has already recorded.
        assertTrue(TestCollector.await { runBlocking { dao.nextBatchEvent(Long.MAX_VALUE) } == null })
    }
}
