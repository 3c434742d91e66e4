/*
 * Tests the pieces behind delivery one at a time: the payload and header encodings, EventBatcher
 * flushing, the DAO's choice of the next due batch, BatchedEventJob's handling of failure and
 * success, and the back-off formula. JUnit creates a new instance for each test, so each test gets
 * a fresh in-memory Room database and rows never carry over between tests.
 */
package com.valrodex.libs.analytics

import androidx.room.Room
import com.google.gson.Gson
import com.valrodex.libs.analytics.implementation.main.EventBatcher
import com.valrodex.libs.analytics.implementation.main.INetworkRepository
import com.valrodex.libs.analytics.implementation.main.networking.AppendBatchRequest
import com.valrodex.libs.analytics.implementation.main.networking.CreateSessionRequest
import com.valrodex.libs.analytics.implementation.main.networking.HoneycombSignal
import com.valrodex.libs.analytics.implementation.main.networking.asHeader
import com.valrodex.libs.analytics.implementation.main.networking.asPayload
import com.valrodex.libs.analytics.implementation.main.networking.getExponentialBackOffInterval
import com.valrodex.libs.analytics.implementation.main.toMd5Hash
import com.valrodex.libs.analytics.implementation.room.BatchedEventDatabase
import com.valrodex.libs.analytics.implementation.room.BatchedEventRecord
import com.valrodex.libs.analytics.implementation.room.BatchedEventRecord.Status
import com.valrodex.libs.analytics.implementation.scheduled_reader.BatchedEventJob
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.JobResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsRulesTest {

    /**
     * allowMainThreadQueries lets DAO calls run under runBlocking on the test thread, which
     * Robolectric treats as the main thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BatchedEventDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.eventDao()

    /**
     * Every signal shares the session sid and repeats its name under ep.
     */
    private fun signal(name: String) = HoneycombSignal(name, "sid", mapOf("ep" to mapOf("n" to name)))

    @Test
    fun payloadIsBase64ReversedBase64AndHeaderIsReversedMd5() {
        val request = AppendBatchRequest("job-1", Gson().toJson(listOf(signal("a"))))
        val json = Gson().toJson(request)
        assertEquals(json, TestCollector.decode(request.asPayload))
        // The header is the MD5 hex of the same JSON, reversed; the length check shows 32 hex
        // digits, with leading zeros kept.
        assertEquals(json.toMd5Hash().reversed(), request.asHeader)
        assertEquals(32, "x".toMd5Hash().length)
    }

    @Test
    fun batcherFlushesOnSizeAndOnInterval() = runBlocking {
        val bySize = EventBatcher(batchInterval = 60_000, maxBatchSize = 3)
        val sized = withTimeout(5_000) {
            // onSubscription adds the events only once the collector is subscribed, so no batch is
            // emitted before anyone listens. 18 events at size 3 give 6 batches, all flushed by
            // size, since the 5 s timeout is far below the 60 s interval.
            bySize.batchedEventFlow.onSubscription { repeat(18) { bySize.addEvent(signal("s$it")) } }.take(6).toList()
        }
        assertEquals(List(6) { 3 }, sized.map { it.size })

        val byTime = EventBatcher(batchInterval = 200, maxBatchSize = 100)
        byTime.addEvent(signal("t1"))
        byTime.addEvent(signal("t2"))
        // Two events stay below the size limit of 100, so only the 200 ms interval can flush them;
        // sorting leaves their order inside the batch unchecked.
        val timed = withTimeout(5_000) { byTime.batchedEventFlow.first() }
        assertEquals(listOf("t1", "t2"), timed.map { it.event }.sorted())
    }

    @Test
    fun nextBatchSkipsClaimedTooRecentAndRetriedTooOftenRows() = runBlocking {
        val now = 10_000L
        dao.insertBatch(BatchedEventRecord("claimed", Status.CLAIMED, updatedAt = 1_000))
        dao.insertBatch(BatchedEventRecord("worn out", Status.FAILED, updatedAt = 2_000, retryCount = 10))
        dao.insertBatch(BatchedEventRecord("later", Status.CREATED, updatedAt = now + 1))
        dao.insertBatch(BatchedEventRecord("newer", Status.CREATED, updatedAt = 5_000))
        dao.insertBatch(BatchedEventRecord("failed", Status.FAILED, updatedAt = 4_000, retryCount = 9))
        // With now at 10_000, three rows are skipped: the claimed row, the row at retryCount 10
        // and the row updated after now. Of the two due rows, the one at updatedAt 4_000 with 9
        // retries is expected over the one at 5_000.
        assertEquals("failed", dao.nextBatchEvent(now)!!.payload)
    }

    @Test
    fun failedDeliveryCountsARetryAndSuccessDeletesTheRow() = runBlocking {
        dao.insertBatch(BatchedEventRecord("batch", updatedAt = 1_000))
        val record = dao.nextBatchEvent(2_000)!!
        val answers = ArrayList<(String) -> JobResult>()
        val repo = object : INetworkRepository {
            // Each delivery pops the next scripted answer; a call with none left throws, so the
            // test also pins how many deliveries each job makes.
            override suspend fun logEvent(jobId: String, signal: AppendBatchRequest) = answers.removeAt(0)(jobId)
            override suspend fun initSession(sessionRequest: CreateSessionRequest) = JobResult.Success("")
        }

        answers.add { JobResult.Failure(it) }
        assertTrue(BatchedEventJob(record, dao, repo).doJob() is JobResult.Failure)
        val retried = dao.nextBatchEvent(Long.MAX_VALUE)!!
        // The failed row stays selectable, with one retry counted.
        assertEquals(1, retried.retryCount)

        answers.add { JobResult.Success(it) }
        assertTrue(BatchedEventJob(retried, dao, repo).doJob() is JobResult.Success)
        assertNull(dao.nextBatchEvent(Long.MAX_VALUE))
    }

    @Test
    fun backOffDoublesPerRetryAndAddsTheJitter() {
        // 5_000 × 2^0 + 1_000 = 6_000, and with two retries 5_000 × 2^2 + 1_000 = 21_000.
        assertEquals(6_000, getExponentialBackOffInterval(5_000, 0, 1_000))
        assertEquals(21_000, getExponentialBackOffInterval(5_000, 2, 1_000))
    }
}
