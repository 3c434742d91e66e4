/*
 * Runs the blacklist check over the initializer's profile repository and hands the resulting list
 * of fraud codes to a waiting coroutine continuation.
 */
package com.alvarel.sdkone.offerwall

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class AppListLoader(
    private val initializer: OfferWallInitializer,
    private val continuation: CancellableContinuation<ArrayList<String>>
) {
    suspend fun load() {
        val suspectedFraudCodes = BlackListChecker(initializer.profileRepository).collectFraudCodes()
        continuation.resume(suspectedFraudCodes)
    }
}
