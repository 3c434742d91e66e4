/*
 * Contract for the two server calls: appending a batch of events under a job id, and creating a
 * session. Each call reports its outcome as a JobResult.
 */
package com.valrodex.libs.analytics.implementation.main

import com.valrodex.libs.analytics.implementation.main.networking.AppendBatchRequest
import com.valrodex.libs.analytics.implementation.main.networking.CreateSessionRequest
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.JobResult

interface INetworkRepository {
    suspend fun logEvent(jobId: String, signal: AppendBatchRequest): JobResult
    suspend fun initSession(sessionRequest: CreateSessionRequest): JobResult
}
