/*
 * A unit of work with an id that suspends and produces a JobResult.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader.worker

interface Job {
    val id: String
    suspend fun doJob(): JobResult
}
