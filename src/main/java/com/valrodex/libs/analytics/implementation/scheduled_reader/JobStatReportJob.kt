/*
 * Reports how one sync job went: it puts the job's duration and a success-or-failure flag into a
 * single "event_health_report" signal. It then serializes that one-element list to JSON with Gson
 * and sends it through the repository as a batch request carrying the reported job's id.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader

import com.valrodex.libs.analytics.implementation.main.INetworkRepository
import com.valrodex.libs.analytics.implementation.main.networking.AppendBatchRequest
import com.valrodex.libs.analytics.implementation.main.networking.HoneycombSignal
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.Job
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.JobResult
import com.google.gson.Gson

class JobStatReportJob(
    private val repo: INetworkRepository,
    private val jobId: String,
    private val duration: Long,
    private val result: JobResult,
): Job {

     companion object {
         val JOB_ID = "event_health_report_job"
     }
    override suspend fun doJob(): JobResult {
        // Any result that is not JobResult.Success, of whatever kind, is reported as "failure".
        val data = mapOf<String, String>(
            "duration" to duration.toString(),
            "result" to if (result is JobResult.Success) "success" else "failure"
        )
        val event = HoneycombSignal(
            "event_health_report",
            "",
            data
        )
        val signals = listOf(event)
        val gson = Gson()
        val json = gson.toJson(signals)
        val request = AppendBatchRequest(
            jobId = jobId,
            payload = json
        )
        return repo.logEvent(JOB_ID, request)
    }

    /**
     * Every report job shares this fixed id, while jobId in the request names the job being
     * described.
     */
    override val id: String = JOB_ID
}
