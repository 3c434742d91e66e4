/*
 * Performs the SDK init call through the initializer's api repository, passing the current
 * OfferWall debug flag, and resumes the waiting coroutine with the response.
 */
package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.network.models.InitResponseBody
import com.alvarel.sdkone.offerwall.network.models.NetworkResponse
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class InitRequestLambda(
    private val initializer: OfferWallInitializer,
    private val sdkKey: String,
    private val trackingId: String,
    private val packages: ArrayList<String>?,
    private val continuation: CancellableContinuation<NetworkResponse<InitResponseBody>>


) {
    suspend fun invoke() {
        // packages may be null and is passed through unchanged.
        val initResponse = initializer.apiRepository.fetchInit(sdkKey, OfferWall.debugEnabled, trackingId,packages)
        continuation.resume(initResponse)
    }
}
