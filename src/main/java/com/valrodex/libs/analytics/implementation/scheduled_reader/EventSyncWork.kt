/*
 * A WorkManager coroutine worker that feeds stored event batches into a WorkerManager pool and
 * waits until each one's result has come back. doWork fetches batches one at a time, marks each
 * CLAIMED, turns it into a job, stores its start time in jobs and enqueues it. A consumer started
 * in init reads resultChan, sets hasError on failures, removes the finished id from jobs and
 * enqueues a JobStatReportJob carrying the elapsed time. doWork polls jobs until it is empty, then
 * returns success, retry or failure.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.valrodex.libs.analytics.R
import com.valrodex.libs.analytics.implementation.main.NetworkRepositoryImpl
import com.valrodex.libs.analytics.implementation.room.BatchedEventDatabaseWrapper
import com.valrodex.libs.analytics.implementation.room.BatchedEventRecord
import com.valrodex.libs.analytics.implementation.room.toJob
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.JobResult
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.WorkerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

internal class EventSyncWork (context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    private val workerPoolSize = 20
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Buffered to 100 results and shared with WorkerManager; the init consumer is its only reader
     * in this class.
     */
    private val resultChan = Channel<JobResult>(100)
    /**
     * Maps job id to enqueue time in milliseconds; doWork adds entries and the consumer removes
     * them, and doWork waits until it is empty.
     */
    private val jobs = ConcurrentHashMap<String, Long>()
    /**
     * Volatile because the consumer coroutine writes it while doWork reads it on another thread;
     * doWork resets it at each start.
     */
    @Volatile private var hasError = false

    private fun createForegroundInfo(progress: String): ForegroundInfo {
        val context = applicationContext
        val id = "1"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = id
            val channel = NotificationChannel(channelId, "channelName", NotificationManager.IMPORTANCE_NONE)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(context, id)
            .setContentTitle("Syncing Events")
            .setTicker("Syncing Events")
            .setSmallIcon(R.drawable.round_sync_24)
            .setOngoing(true)
            .build()

        return ForegroundInfo(1, notification)
    }

    /**
     * Lazy, so the consumer and doWork share the one instance created on first use.
     */
    internal val workerManager: WorkerManager by lazy {
        WorkerManager(scope, workerPoolSize, resultChan)
    }

    init {
        scope.launch {
            while (true) {
                val result = resultChan.receive()
                // Stat reports come back on the same channel; skipping them stops a failed report
                // from setting hasError.
                if(result.jobId == JobStatReportJob.JOB_ID) {
                    // Dont process results for stat jobs
                } else {
                    if(result is JobResult.Failure)
                        hasError = true
                    val startTime = jobs[result.jobId]
                    // A null start time means doWork never registered the id or it was already
                    // removed, so no report is sent.
                    if(startTime != null) {
                        jobs.remove(result.jobId)
                        // Example: enqueued at 1000 ms and received at 1350 ms gives a duration of
                        // 350.
                        val jobTime = System.currentTimeMillis() - startTime

                        val job = JobStatReportJob(
                            repo = NetworkRepositoryImpl.INSTANCE,
                            jobId = result.jobId,
                            duration = jobTime,
                            result = result
                        )
                        // record analytics here
                        scope.launch {
                            // Launched separately so the receive loop keeps draining the channel
                            // while enqueueJob may suspend.
                            workerManager.enqueueJob(job)
                        }
                    }
                }
            }
        }
    }

    private val db = BatchedEventDatabaseWrapper.getInstance(context)

    override suspend fun doWork(): Result {
        Log.d("EventSyncWork", "doWork: Started")
        return withContext(Dispatchers.IO) {
            hasError = false
            var batchEvent = db.db.eventDao().nextBatchEvent()
            while (batchEvent != null) {
                db.db.eventDao().updateRecordStatus(batchEvent.id, BatchedEventRecord.Status.CLAIMED.ordinal)
                val job = batchEvent.toJob(db.db.eventDao())
                // Stored before enqueueing, so a fast result still finds its start time.
                jobs[job.id] = System.currentTimeMillis()
                // record analytics here
                scope.launch {
                    workerManager.enqueueJob(job)
                }
                batchEvent = db.db.eventDao().nextBatchEvent()
            }
            // Polls every 200 ms with no time limit; it returns only after every registered job's
            // result has been received.
            while(jobs.isNotEmpty()) {
                delay(200)
            }

            if(!hasError) {
                return@withContext Result.success()
            }
            // Example: runAttemptCount 0 through 9 gives retry, and 10 or more gives failure.
            if(runAttemptCount < 10) Result.retry() else Result.failure()
        }

    }


    companion object {
        private const val logTag = "EventPoller"
    }
}
