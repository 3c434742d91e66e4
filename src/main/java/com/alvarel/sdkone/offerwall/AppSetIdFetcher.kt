/*
 * Gets the device's App Set ID from Google Play services and exposes it as a deferred that
 * completes when the platform task finishes.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.completeWith

internal class AppSetIdFetcher(private val context: Context) {

    /**
     * Returns at once, before the ID is known; callers must await the deferred, which the
     * completion listener fills in later.
     */
    suspend fun fetchAppSetId(): CompletableDeferred<String> {
        val deferred = CompletableDeferred<String>()
        val client = AppSet.getClient(context)
        client.appSetIdInfo.addOnCompleteListener {
            completeWithAppSetId(deferred, it)
        }
        return deferred
    }

    companion object {
        fun completeWithAppSetId(
            deferred: CompletableDeferred<String>,
            task: Task<AppSetIdInfo>
        ) {
            // A failed task completes the deferred exceptionally, so await rethrows this
            // IllegalStateException.
            val result = if (task.isSuccessful) {
                Result.success(task.result.id)
            } else {
                Result.failure(IllegalStateException("Unable to fetch App Set Id."))
            }
            deferred.completeWith(result)
        }
    }
}
