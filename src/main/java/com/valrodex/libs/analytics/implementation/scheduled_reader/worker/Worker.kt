/*
 * A contract for something that runs a given Job and returns its JobResult.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader.worker

interface Worker {
    suspend fun doJob(job: Job): JobResult
}
