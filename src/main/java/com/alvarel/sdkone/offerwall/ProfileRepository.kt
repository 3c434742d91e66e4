/*
 * Wraps two OfferwallService calls in safeApiCall on the injected dispatcher, exposing them as
 * suspend functions: fetching the guard list, and initializing a basket profile from a multipart
 * tracking part and an event id.
 */
package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.network.models.BasketProfileInitResponse
import com.alvarel.sdkone.offerwall.network.models.NetworkResponse
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.MultipartBody

internal class ProfileRepository(
    val apiService: OfferwallService,
    val dispatcher: CoroutineDispatcher
) {
    suspend fun fetchGuardList() = safeApiCall(dispatcher) { apiService.getGuardList() }

    suspend fun initBasketProfile(trackingPart: MultipartBody.Part, eventId: String): NetworkResponse<BasketProfileInitResponse> = safeApiCall(dispatcher) {
        apiService.initBasketProfile(trackingPart, eventId)
    }
}
