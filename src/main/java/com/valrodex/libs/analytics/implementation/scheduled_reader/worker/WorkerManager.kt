/*
 * Runs queued jobs concurrently, at most workerSize at a time, by pairing each job from an
 * unbounded queue with an idle worker from a pool channel. A dispatcher coroutine started at
 * construction launches one child per pair. The child runs the job, forwards its result when a
 * result channel exists, and returns the worker to the pool.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader.worker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class WorkerManager(
    private val jobScope: CoroutineScope,
    workerSize: Int,
    resultChannel: Channel<JobResult>?,
) : IWorkerManager {

    private val workerPool: Channel<DefaultWorker> = Channel(capacity = workerSize)
    private val jobQueue: Channel<Job> = Channel(capacity = Channel.UNLIMITED)
    private val jobs: MutableList<kotlinx.coroutines.Job> = mutableListOf()

    companion object {
        private const val logTag = "WorkerManager"
    }

    init {
        jobScope.launch {
            for (i in 0 until workerSize) {
                // Fill the worker pool from separate coroutines in jobScope
                jobScope.launch { workerPool.send(DefaultWorker()) }
            }
            var job = jobQueue.receive()
            // The dispatcher waits here while all workers are busy, so a job already taken from
            // the queue waits until a worker is returned.
            var worker = workerPool.receive()
            while (true) {
                val jobValue = job
                val workerValue = worker
                jobs.add(launch {
                    val result = workerValue.doJob(jobValue)
                    // Result and worker are handed back from separate coroutines in jobScope
                    jobScope.launch { resultChannel?.send(result) }
                    jobScope.launch {
                        workerPool.send(workerValue)
                    }
                })
                job = jobQueue.receive()
                worker = workerPool.receive()
            }
        }
    }

    override suspend fun enqueueJob(job: Job) {
        jobQueue.send(job)
    }

    override suspend fun clearJobs() {
        // This only drops the stored handles and does not cancel running coroutines.
        jobs.clear()
    }
}
