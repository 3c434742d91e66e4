/*
 * Persists one batch of signals: doJob stores the whole list as a single JSON array in a new
 * CREATED row, which nextBatchEvent can later select.
 */
package com.valrodex.libs.analytics.implementation.room

import com.valrodex.libs.analytics.implementation.main.networking.HoneycombSignal
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.Job
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.JobResult
import com.google.gson.Gson
import java.util.UUID

class SaveEventBatchJob(
    private val db: BatchedEventDatabase,
    private val gson: Gson,
    private val list: List<HoneycombSignal>
) : Job {

    override suspend fun doJob(): JobResult {
        val batchPayload = gson.toJson(list)

        val record = BatchedEventRecord(payload = batchPayload, status = BatchedEventRecord.Status.CREATED)
        db.eventDao().insertBatch(record)
        return JobResult.Success(id)
    }

    /**
     * A fresh UUID is produced on every read, so the id put into Success differs from any id read
     * earlier.
     */
    override val id: String
        get() = UUID.randomUUID().toString()
}
