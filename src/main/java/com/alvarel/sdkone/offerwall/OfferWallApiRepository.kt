/*
 * Wraps the init endpoint so the call runs through safeApiCall on the injected dispatcher, which
 * yields a NetworkResponse rather than a raw body.
 */
package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.network.models.InitRequestBody
import com.alvarel.sdkone.offerwall.network.models.InitResponseBody
import com.alvarel.sdkone.offerwall.network.models.NetworkResponse
import kotlinx.coroutines.CoroutineDispatcher

internal class OfferWallApiRepository (
    private val apiService: OfferwallService,
    private val dispatcher: CoroutineDispatcher,
    ) {

    suspend fun fetchInit(appKey: String, debug: Boolean, profileId : String, deviceInfo: ArrayList<String>?): NetworkResponse<InitResponseBody> =
        safeApiCall(dispatcher) {
            // A null deviceInfo is passed on unchanged inside InitRequestBody.
            apiService.initApp(appKey,debug,profileId,InitRequestBody(deviceInfo))
        }

}
