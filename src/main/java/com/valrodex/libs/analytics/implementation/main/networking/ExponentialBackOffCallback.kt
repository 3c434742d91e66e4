package com.valrodex.libs.analytics.implementation.main.networking

import android.os.Handler
import android.os.Looper
import retrofit2.Call
import retrofit2.Response
import kotlin.math.pow

class ExponentialBackOffCallback<T>(
    private val callback: retrofit2.Callback<T>,
    private val delay: Int = 5000, // Initial delay in milliseconds
    private val maxRetries: Int = 3 // Maximum number of retries
) : retrofit2.Callback<T> {

    private var retryCount = 0

    /**
     * HTTP error statuses land here and are never retried; only onFailure retries.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Call the original callback's onResponse method
        callback.onResponse(call, response)
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        // Pre-increment: with maxRetries 3, failures one to three retry and the fourth reaches the
        // wrapped callback.
        if (++retryCount > maxRetries) {
            // If maximum number of retries is reached, call the original callback's onFailure method
            callback.onFailure(call, t)
        } else {
            // Calculate a random jitter within a range of 1000ms to 5000ms
            val jitter = (Math.random() * 4001 + 1000).toLong() // Random value between 1000 and 5000

            // Calculate the exponential backoff interval with jitter
            val exponentialBackOffInterval =
                getExponentialBackOffInterval(delay.toLong(), retryCount, jitter)

            // Use Handler to delay the retry attempt with the calculated interval
            val looper = Looper.myLooper()
            // Throws on a thread without a Looper; retries are posted back to that thread.
            checkNotNull(looper)
            val handler = Handler(looper)
            // A Call runs once, so a clone is enqueued with this callback, keeping retryCount.
            handler.postDelayed({
                // Retry the failed request with the exponential backoff interval and jitter
                call.clone().enqueue(this@ExponentialBackOffCallback)
            }, exponentialBackOffInterval)
        }
    }
}

// Function to calculate exponential backoff interval with jitter
fun getExponentialBackOffInterval(
    initialDelay: Long,
    retryCount: Int,
    jitter: Long
): Long {
    // Example: delay 5000, retryCount 2, jitter 1000 gives 5000*4+1000 = 21000 ms.
    return (initialDelay * 2.0.pow(retryCount.toDouble()) + jitter).toLong()
}
