/*
 * Runs one sync pass as a foreground service: it claims each pending batch record from the Room
 * database, turns it into a job and hands it to a pool of workers. A collector coroutine started
 * in init removes each finished job's id from a shared synchronized list and raises an error flag
 * on any failure. The main loop polls that list until it is empty. If any job failed and the retry
 * count is at most 10, it schedules the next pass through AlarmManager with exponential back-off,
 * passing retryCount+1 so that EventSyncReceiver hands it back here.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader.alarm_manager

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.valrodex.libs.analytics.R
import com.valrodex.libs.analytics.implementation.ALARM_JOB_RETRY
import com.valrodex.libs.analytics.implementation.main.networking.getExponentialBackOffInterval
import com.valrodex.libs.analytics.implementation.room.BatchedEventDatabase
import com.valrodex.libs.analytics.implementation.room.BatchedEventRecord
import com.valrodex.libs.analytics.implementation.room.toJob
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.JobResult
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.WorkerManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Collections

class EventSyncIntentService: IntentService("EventSyncIntentService")  {

    companion object {

        private const val logTag = "EventSyncIntentService"
    }

    /**
     * Read from the intent extra on each delivery; it is 0 when the intent or the extra is
     * missing.
     */
    private var retryCount = 0

    private var db: BatchedEventDatabase? = null
    /**
     * Volatile because the collector writes it on an IO thread while onHandleIntent reads it on
     * the service's own worker thread.
     */
    @Volatile private var hasError = false

    val CHANNEL_ID = "ForegroundServiceChannel"

    private val workerPoolSize = 20

    private val scope = CoroutineScope(Dispatchers.IO)


    /**
     * Buffers up to 100 results, so workers can report without waiting for the collector.
     */
    private val resultChan = Channel<JobResult>(100)

    /**
     * Constructed only when the first job is enqueued, using the service's scope and result
     * channel.
     */
    private val workerManager : WorkerManager by lazy {
        WorkerManager(
            scope, workerPoolSize, resultChan
        )
    }

     /**
      * Holds the ids of jobs that have been enqueued but not yet reported; remove drops only one
      * matching entry, so a duplicated id needs two results to clear.
      */
     private val jobs: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * This loop runs for the life of the service and ends only when scope is cancelled in
     * onDestroy.
     */
    init {
        scope.launch {
            while (true) {
                val result = resultChan.receive()
                jobs.remove(result.jobId)

                if (result is JobResult.Failure) {
                    hasError = true
                }
            }
        }
    }

    /**
     * Notification channels exist only from API 26; creating a channel that already exists again
     * has no effect.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager!!.createNotificationChannel(serviceChannel)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        retryCount = intent?.getIntExtra(ALARM_JOB_RETRY, 0) ?: 0
        createNotificationChannel()

        // Start a foreground service with notification
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Foreground Service")
            .setContentText("Syncing")
            .setSmallIcon(R.drawable.round_sync_24)
            .build()

        startForeground(1, notification) // Start the service in the foreground

        // runBlocking keeps onHandleIntent on its thread until the whole pass has finished,
        // because IntentService treats the method's return as the end of the work.
        runBlocking {
            db = BatchedEventDatabase.getInstance(this@EventSyncIntentService)
            // Reset on every pass, so a failure from an earlier intent cannot trigger a retry now.
            hasError = false
            val dao = db!!.eventDao()
            var batchEvent = dao.nextBatchEvent()
            while (batchEvent != null) {
                // The loop ends only when nextBatchEvent returns null, and each record is marked
                // CLAIMED before that next call.
                dao.updateRecordStatus(batchEvent.id, BatchedEventRecord.Status.CLAIMED.ordinal)
                val job = batchEvent.toJob(dao)
                // Recorded before the job is enqueued, so the collector finds it however fast the
                // job completes.
                jobs.add(job.id)
                // The enqueue runs in its own coroutine, so a suspending enqueue does not hold up
                // the claiming loop.
                scope.launch { workerManager.enqueueJob(job) }
                batchEvent = dao.nextBatchEvent()
            }
            // Waits in 200 ms steps until the collector has removed every id, which means each
            // enqueued job has sent a result.
            while (jobs.isNotEmpty()) {
                delay(200)
            }
            stopSelf() // Stop the service after job completion
            // Starting from 0, a failing run reschedules at retryCount 0 through 10, so at most 11
            // follow-up passes run and the pass at 11 stops.
            if (hasError && retryCount <= 10) {
                // Jitter falls in [1000, 5001) ms; for example, Math.random() of 0.5 gives 1000 +
                // 0.5 × 4001 = 3000.5, which toLong truncates to 3000.
                val jitter = (1000+ Math.random() * ( 5000 - 1000 + 1))
                // Set back off then reschedule
                val delay = getExponentialBackOffInterval(5000, retryCount, jitter.toLong())
                AlarmManager(applicationContext).setAlarm(retryCount+1, delay)
            }
        }
    }

    /**
     * Cancelling scope stops the collector loop and any enqueue coroutines that are still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    private fun getNotification(): Notification {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel =
            NotificationChannel(applicationContext.packageName, "Main", NotificationManager.IMPORTANCE_LOW)


        val notification: Notification
        notificationManager.createNotificationChannel(notificationChannel)

        val builder = NotificationCompat.Builder(this, "Main")
        builder.setContentTitle("Analytics")
        builder.setContentText("Syncing events")
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
        notification = builder.build()
        return notification
    }
}
