/*
 * Keeps one analytics instance per process, created by init, whose constructor starts session
 * setup on an IO coroutine. Session setup stores the session id, registers activity tracking,
 * records session_start (and first_open on the first run), then sends the create-session request.
 * Public logEvent is rejected until the session id exists; after that it merges user properties,
 * default parameters and event attributes through the transformer, writes the resulting signal to
 * the database repository, and schedules the unique sync work if none is pending. logEventInternal
 * and the user-property setters synchronize on the instance, so property changes and event
 * snapshots do not interleave.
 */
package com.valrodex.libs.analytics.implementation.main

import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.valrodex.libs.analytics.client.main.IAnalytics
import com.valrodex.libs.analytics.implementation.ISharedPreferenceHelper
import com.valrodex.libs.analytics.implementation.SharedPreferenceHelper
import com.valrodex.libs.analytics.implementation.WORKER_MAN_UNIQUE_SYNC_JOB_ID
import com.valrodex.libs.analytics.implementation.WORKER_MAN_UNIQUE_SYNC_JOB_UUID
import com.valrodex.libs.analytics.implementation.main.networking.HoneycombSignal
import com.valrodex.libs.analytics.implementation.scheduled_reader.EventSyncWork
import com.valrodex.libs.analytics.implementation.scheduled_reader.alarm_manager.AlarmManager
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.JobResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class IAnalyticsImpl(
    private val application: Application,
    private val transformer: IDataTransformer,
    private val repo: IDatabaseRepository,
    private val networkRepository: INetworkRepository,
    private val sharedPrefHelper: ISharedPreferenceHelper,
    private val workerManager: WorkManager,
    private val alarmManager: AlarmManager
) : IAnalytics {

    companion object {
        private var instance: IAnalytics? = null
        /**
         * This flag is read only when the session request is built, so changing it later does not
         * affect the running session.
         */
        private var canCollectAdvId: Boolean = true
        private val isInitialized get() = instance != null

        fun setCanCollectAdvId(value: Boolean) {
            canCollectAdvId = value
        }

        fun init(context: Application) {
            if (isInitialized) return
            instance = IAnalyticsImpl(
                application = context,
                transformer = DataTransformerImpl.Factory.new(),
                repo = DatabaseRepository.getInstance(context),
                networkRepository = NetworkRepositoryImpl.INSTANCE,
                sharedPrefHelper = SharedPreferenceHelper.getInstance(context),
                workerManager = WorkManager.getInstance(context),
                alarmManager = AlarmManager(context)
            )
        }

        fun getInstance(): IAnalytics? {
            return instance
        }
    }

    // Set once the session has been created; events are rejected until then
    private lateinit var sessionId: String

    private var userProperties: Bundle? = Bundle()
    private var defaultParams: Bundle? = Bundle()
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Lifecycle events go through public logEvent, so they pass the same session check and also
     * trigger the sync scheduling.
     */
    private val activityTracker = ActivityTracker { event, attributes -> logEvent(event, attributes) }


    private val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /**
     * The fixed UUID lets debounceWorkManager look this exact request up by id before enqueueing
     * it again.
     */
    private val syncEventsRequest =
        OneTimeWorkRequestBuilder<EventSyncWork>()
            .setId(WORKER_MAN_UNIQUE_SYNC_JOB_UUID)
            .build()

    init {
        // initSession runs asynchronously, so init returns before isInitialized() becomes true.
        scope.launch { initSession() }
    }

    private suspend fun initSession() {
        val reqBody =
            getCreateSessionRequest(application.applicationContext, canCollectAdvId, sharedPrefHelper)
        // sessionId is set first, because logEventInternal reads it and public logEvent accepts
        // events from this point on, even if the server request below later fails.
        sessionId = reqBody.sessionId

        application.registerActivityLifecycleCallbacks(activityTracker)
        logEventInternal(
            "session_start",
            Bundle().apply { putLong("at", System.currentTimeMillis()) }
        )

        if (sharedPrefHelper.firstOpen) {
            logEventInternal(
                "first_open",
                Bundle().apply { putLong("at", System.currentTimeMillis()) }
            )
            sharedPrefHelper.firstOpen = false
        }

        // The server session is created only after the local start events are stored, and a
        // failure is just logged, so events keep being stored under this session id.
        val res = networkRepository.initSession(reqBody)

        when (res) {
            is JobResult.Success -> {
            }
            is JobResult.Failure -> Log.e("HCMB_LOGGER", "Error while initializing session")
        }

    }

    private fun debounceSyncWorker() {
        debounceWorkManager()
    }

    private fun debounceWorkManager() {
        // get() blocks on the future, which is why logEvent calls this from the IO scope. If ten
        // events arrive quickly, the first one enqueues the work and the others see it still
        // ENQUEUED or RUNNING and skip it.
        val work = workerManager.getWorkInfoById(WORKER_MAN_UNIQUE_SYNC_JOB_UUID).get()
        val state = work?.state
        if (state == null || state.isFinished) {
            workerManager
                .beginUniqueWork(WORKER_MAN_UNIQUE_SYNC_JOB_ID, ExistingWorkPolicy.KEEP, syncEventsRequest)
                .enqueue()
        }
    }

    private fun debounceAlarmManager() {
        alarmManager.setAlarm(0, 7500L)
    }

    override fun logEvent(key: String, bundle: Bundle) {
        if (!::sessionId.isInitialized) {
            Log.e("HCMB_LOGGER", "Wait for SDK to initialize before sending events.")
            return
        }
        logEventInternal(key, bundle)
        // Sync scheduling runs off the caller's thread because the work lookup blocks.
        scope.launch { debounceSyncWorker() }
    }

    @Synchronized
    private fun logEventInternal(evt: String, attr: Bundle) {
        val userProps = userProperties ?: Bundle()
        // The transform runs under the lock, so each event captures the user properties and
        // defaults as they were when it was logged.
        val signalData = transformer.transform(userProps, attr, defaultParams ?: Bundle())

        // Started undispatched, so events reach the batcher in the order they were logged.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            val event = HoneycombSignal(
                event = evt,
                sid = sessionId,
                params = signalData
            )
            repo.logEvent(event)
        }
    }

    override fun defaultParameters(bundle: Bundle) {
        // Replaces any earlier defaults wholesale rather than merging with them.
        defaultParams = bundle
    }

    @Synchronized
    override fun setUserProperty(key: String, value: String) {
        userProperties?.putString(key, value)
    }

    @Synchronized
    override fun removeUserProperty(key: String) {
        userProperties?.remove(key)
    }

    @Synchronized
    override fun setUserId(value: String) {
        // The user id is stored as the app_uid user property, so it goes out with every later
        // event, and removeUserProperty("app_uid") clears it.
        userProperties?.putString("app_uid", value)
    }

    /**
     * This turns true as soon as the session id is set, whether or not the server session request
     * succeeds.
     */
    override fun isInitialized(): Boolean = ::sessionId.isInitialized
}
