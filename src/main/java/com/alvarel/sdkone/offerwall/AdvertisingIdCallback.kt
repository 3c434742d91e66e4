/*
 * Bridges the Guava future from the androidx advertising id lookup onto a coroutine
 * CompletableDeferred, so callers can await the id instead of handling callbacks.
 */
package com.alvarel.sdkone.offerwall

import androidx.ads.identifier.AdvertisingIdInfo
import com.google.common.util.concurrent.FutureCallback
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.completeWith

class AdvertisingIdCallback(private val deferred: CompletableDeferred<String>) : FutureCallback<AdvertisingIdInfo> {
    override fun onSuccess(result: AdvertisingIdInfo?) {
        val gaId = result?.id
        // A null result, a null id and an empty id all fail the deferred, so an awaiting caller
        // gets an exception rather than an empty string.
        if (gaId.isNullOrEmpty()) {
            deferred.completeWith(Result.failure(IllegalStateException("Unable to fetch user's gaId")))
        } else {
            deferred.completeWith(Result.success(gaId))
        }
    }

    override fun onFailure(t: Throwable) {
        deferred.completeWith(Result.failure(t))
    }
}
