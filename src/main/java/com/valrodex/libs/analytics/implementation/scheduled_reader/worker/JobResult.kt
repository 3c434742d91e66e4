/*
 * The outcome of a job, either Success or Failure, carrying that job's id.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader.worker

sealed class JobResult(val jobId: String) {
    class Success(jobId: String) : JobResult(jobId)
    class Failure(jobId: String): JobResult(jobId)
}
