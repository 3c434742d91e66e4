/*
 * Accepts signals through logEvent and hands them to an EventBatcher. A collector started in init
 * takes each list the batcher emits on batchedEventFlow and enqueues a SaveEventBatchJob on the
 * WorkerManager. That job writes the list to Room. A second coroutine started in init prunes stale
 * rows once.
 */
package com.valrodex.libs.analytics.implementation.room

import android.content.Context
import com.valrodex.libs.analytics.implementation.main.EventBatcher
import com.valrodex.libs.analytics.implementation.main.networking.HoneycombSignal
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.WorkerManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BatchedEventDatabaseWrapper(val db: BatchedEventDatabase, private val batcher: EventBatcher) :
    IBatchedEventDatabaseWrapper {
    /**
     * SupervisorJob keeps a failed save or cleanup from cancelling the batch collector that shares
     * this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val gson: Gson = Gson()
    private val workerManager = WorkerManager(scope, 1, null)

    companion object {
        // Each call builds a new wrapper with its own batcher, scope and collector, rather than
        // returning a shared one.
        fun getInstance(context: Context): BatchedEventDatabaseWrapper =
            BatchedEventDatabaseWrapper(
                BatchedEventDatabase.getInstance(context),
                EventBatcher(),
            )
    }

    init {
        scope.launch{
            batcher.batchedEventFlow.collect {
                onBatchReady(it)
            }
        }

        scope.launch {
            // remove records older than 7 days or retried too many times
            val before = System.currentTimeMillis() - (7*24*3600*1000)
            // The limit 10 matches nextBatchEvent's retry_count < 10, so rows that query would
            // never return again are deleted.
            db.eventDao().cleanUpOldRecords(before, 10)
        }
    }

    private fun onBatchReady(list: List<HoneycombSignal>) {
        scope.launch {
            workerManager.enqueueJob(SaveEventBatchJob(db, gson, list))
        }
    }

    override suspend fun logEvent(event: HoneycombSignal) {
        batcher.addEvent(event)
    }
}
