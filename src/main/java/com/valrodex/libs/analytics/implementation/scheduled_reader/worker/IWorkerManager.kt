/*
 * A contract for handing jobs to a manager and clearing its tracked jobs.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader.worker

interface IWorkerManager {
    suspend fun enqueueJob(job: Job)
    suspend fun clearJobs()
}
