/*
 * Puts one batch straight into the Room store, schedules the sync alarm and fires it by hand, then
 * checks the service intent that the alarm starts. It then runs EventSyncIntentService itself and
 * expects the batch delivered to the TestCollector, its row gone, and the service stopped by
 * itself.
 */
package com.valrodex.libs.analytics

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import com.valrodex.libs.analytics.implementation.room.BatchedEventDatabase
import com.valrodex.libs.analytics.implementation.room.BatchedEventRecord
import com.valrodex.libs.analytics.implementation.scheduled_reader.alarm_manager.EventSyncIntentService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.valrodex.libs.analytics.implementation.scheduled_reader.alarm_manager.AlarmManager as SyncAlarm

@RunWith(RobolectricTestRunner::class)
class AlarmSyncTest {

    @Test
    fun firedAlarmStartsTheSyncServiceWhichDeliversStoredBatchesAndStops() {
        val app = RuntimeEnvironment.getApplication()
        val collector = TestCollector()
        TestCollector.startApp()
        val dao = BatchedEventDatabase.getInstance(app).eventDao()
        // An updatedAt of 1_000 lies far before the current time, so the row is already due for
        // nextBatchEvent.
        runBlocking { dao.insertBatch(BatchedEventRecord("""[{"event":"level_up","sid":"s-1","params":{}}]""", updatedAt = 1_000)) }

        SyncAlarm(app).setAlarm(2, 1_000)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())

        // Robolectric's alarm shadow only records alarms, so sending the stored PendingIntent is
        // how the test makes the alarm go off.
        alarm.operation!!.send()
        TestCollector.await { shadowOf(app).peekNextStartedService() != null }
        val started: Intent = shadowOf(app).nextStartedService
        assertEquals(EventSyncIntentService::class.java.name, started.component!!.className)
        // The first setAlarm argument comes back as the RETRY_COUNT extra.
        assertEquals(2, started.getIntExtra("RETRY_COUNT", -1))

        // Robolectric records started services without running them, so the test builds the
        // service from the same intent and runs its work on the test thread.
        val controller = Robolectric.buildIntentService(EventSyncIntentService::class.java, started).create()
        controller.handleIntent()
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        // The stored batch was delivered and deleted.
        assertEquals(listOf("level_up"), collector.events().map { it["event"].asString })
        // Long.MAX_VALUE admits any updatedAt, so null shows that no deliverable row is left.
        assertNull(runBlocking { dao.nextBatchEvent(Long.MAX_VALUE) })
    }
}
