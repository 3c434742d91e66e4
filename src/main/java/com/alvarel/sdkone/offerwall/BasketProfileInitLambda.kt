/*
 * Sends one basket-profile init request and resumes a suspended coroutine with the response;
 * invoke should run once per continuation, since a continuation can be resumed only once.
 */
package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.models.TrackingData
import com.alvarel.sdkone.offerwall.network.models.BasketProfileInitResponse
import com.alvarel.sdkone.offerwall.network.models.NetworkResponse
import kotlinx.coroutines.CancellableContinuation
import java.util.UUID
import kotlin.coroutines.resume

internal class BasketProfileInitLambda(
    private val initializer: OfferWallInitializer,
    private val trackingData: TrackingData,
    private val continuation: CancellableContinuation<NetworkResponse<BasketProfileInitResponse>>
) {

    suspend fun invoke() {
        // A fresh random id per call, passed both into the tracking part and to the request.
        val eventId = UUID.randomUUID().toString()
        val trackingPart = initializer.createTrackingPart(eventId, trackingData)
        val response = initializer.profileRepository.initBasketProfile(trackingPart, eventId)
        continuation.resume(response)
    }
}
