package com.alvarel.sdkone.offerwall

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class AppListLoader(
    private val holder: OfferWallInitializer,
    private val continuation: CancellableContinuation<ArrayList<String>>
) {
    suspend fun load() {
        val suspectedFraudCodes = BlackListChecker(holder.requestRepository).collectFraudCodes()
        continuation.resume(suspectedFraudCodes)
    }
}
