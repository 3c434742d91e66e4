/*
 * Sends one stored event batch through the network repository and updates the local store by the
 * outcome: success deletes the batch record, failure increments its retry count, and any other
 * result is returned without touching the store.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader

import com.valrodex.libs.analytics.implementation.main.INetworkRepository
import com.valrodex.libs.analytics.implementation.main.networking.AppendBatchRequest
import com.valrodex.libs.analytics.implementation.room.BatchedEventDao
import com.valrodex.libs.analytics.implementation.room.BatchedEventRecord
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.Job
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.JobResult
import java.util.UUID

internal class BatchedEventJob (
    private val record: BatchedEventRecord,
    private val dao: BatchedEventDao,
    private val repo: INetworkRepository
    ) : Job {

    /**
     * Generated once per instance, so the request, the logEvent call and the id property all carry
     * the same value.
     */
    private val jobId = UUID.randomUUID().toString()
    override suspend fun doJob(): JobResult {
        val request = AppendBatchRequest(jobId = jobId, record.payload)
        return when (val result = repo.logEvent(jobId, request)) {
            is JobResult.Success -> {
                dao.deleteBatch(record)
                result
            }
            is JobResult.Failure -> {
                // A failed batch is not deleted here; only its retry count changes.
                dao.incrementRetryCount(record.id)
                result
            }
            else -> result
        }
    }

    override val id: String
        get() = jobId

    companion object {
        private const val logTag = "BatchedEventjob"
    }
}
