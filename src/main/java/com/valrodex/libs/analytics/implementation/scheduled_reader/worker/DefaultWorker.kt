/*
 * Runs a job by calling the job's own doJob and returning its result unchanged.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader.worker

class DefaultWorker() : Worker {

    companion object {
        private const val logTag = "EventPushWorker"
    }

    override suspend fun doJob(job: Job): JobResult {
        return job.doJob()
    }
}
