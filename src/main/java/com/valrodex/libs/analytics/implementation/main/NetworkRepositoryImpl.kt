/*
 * Sends analytics traffic through Retrofit and turns each asynchronous callback into a suspending
 * result. Both methods build a text/plain body from the request's payload and enqueue the call
 * wrapped in ExponentialBackOffCallback. Each then suspends until an inner callback method resumes
 * the coroutine with a JobResult tagged by the job or session id. Failures reported through
 * onFailure come back as JobResult.Failure rather than as exceptions. The companion holds one
 * shared instance built with the default client.
 */
package com.valrodex.libs.analytics.implementation.main

import com.valrodex.libs.analytics.implementation.main.networking.AppendBatchRequest
import com.valrodex.libs.analytics.implementation.main.networking.CreateSessionRequest
import com.valrodex.libs.analytics.implementation.main.networking.ExponentialBackOffCallback
import com.valrodex.libs.analytics.implementation.main.networking.RetrofitClient
import com.valrodex.libs.analytics.implementation.main.networking.asHeader
import com.valrodex.libs.analytics.implementation.main.networking.asPayload
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.JobResult
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Response
import kotlin.coroutines.resume

/**
 * The client can be passed in; otherwise each instance creates its own RetrofitClient.
 */
class NetworkRepositoryImpl(private val retrofitClient: RetrofitClient = RetrofitClient()) : INetworkRepository {

    /**
     * Sends the batch's header values separately from its body, and tags the result with jobId so
     * the caller can match it to the job that produced it.
     */
    override suspend fun logEvent(jobId: String, signal: AppendBatchRequest): JobResult {
        return suspendCancellableCoroutine {
            retrofitClient.service
                .logEventBatch(
                    signal.asHeader,
                    signal.asPayload.toRequestBody("text/plain".toMediaType())
                ).enqueue(ExponentialBackOffCallback(object : retrofit2.Callback<Void?> {
                    override fun onResponse(
                        call: Call<Void?>,
                        response: Response<Void?>
                    ) {
                        // Reached for any HTTP response Retrofit delivers; the status code is not
                        // checked before reporting Success.
                        it.resume(JobResult.Success(jobId))
                    }

                    override fun onFailure(call: Call<Void?>, t: Throwable) {
                        // Resuming with Failure instead of resumeWithException keeps transport
                        // errors out of the caller's exception path.
                        it.resume(JobResult.Failure(jobId))
                    }
                }))
        }
    }
    /**
     * Posts the session payload with no header argument and tags the result with the request's own
     * sessionId.
     */
    override suspend fun initSession(sessionRequest: CreateSessionRequest): JobResult {
        return suspendCancellableCoroutine {
            retrofitClient.service
                .initSession(
                    sessionRequest.asPayload
                        .toRequestBody("text/plain".toMediaType())
                ).enqueue(ExponentialBackOffCallback(object : retrofit2.Callback<Void?> {
                    override fun onResponse(
                        call: Call<Void?>,
                        response: Response<Void?>
                    ) {
                        it.resume(JobResult.Success(sessionRequest.sessionId))
                    }

                    override fun onFailure(call: Call<Void?>, t: Throwable) {
                        it.resume(JobResult.Failure(sessionRequest.sessionId))
                    }
                }))
        }
    }

    companion object {
        /**
         * Created when the companion is first used; callers that take it share a single
         * RetrofitClient.
         */
        val INSTANCE = NetworkRepositoryImpl()
    }
}
