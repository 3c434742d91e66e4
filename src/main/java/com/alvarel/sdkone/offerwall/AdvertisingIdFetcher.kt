/*
 * Produces the advertising id as a deferred. It first asks the Play services client synchronously,
 * and only when that id is null or empty does it start the androidx lookup, whose future completes
 * the same deferred through AdvertisingIdCallback on the IO dispatcher.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.common.util.concurrent.Futures
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.completeWith

class AdvertisingIdFetcher(private val context: Context) {

    fun fetchGaId(): CompletableDeferred<String> {
        val completableDeferred = CompletableDeferred<String>()
        // This call blocks and can throw, and an exception here leaves fetchGaId instead of
        // failing the deferred, so callers must run it off the main thread and catch errors.
        val gaId = AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
        if (gaId.isNotEmpty()) {
            completableDeferred.completeWith(Result.success(gaId))
        } else {
            val adInfoFuture = androidx.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context)
            Futures.addCallback(
                adInfoFuture,
                AdvertisingIdCallback(completableDeferred),
                Dispatchers.IO.asExecutor()
            )
        }
        // On the first path the deferred is already complete; on the fallback path it stays
        // pending until the callback fires.
        return completableDeferred
    }
}
