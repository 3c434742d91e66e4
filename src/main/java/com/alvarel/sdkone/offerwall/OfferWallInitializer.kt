/*
 * Runs the offer-wall init against the server and reports through InitCallback. initialize runs
 * three steps on its own IO scope, each handed the suspended continuation and awaited before the
 * next: the basket profile, whose id feeds the init request, the fraud codes, then the init
 * request. A failed profile or init ends the call with failureMessage; the fraud-code step has no
 * failure branch. createTrackingPart builds the signed tracking file part for requests.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context
import com.alvarel.sdkone.offerwall.models.TrackingData
import com.alvarel.sdkone.offerwall.network.models.InitResponseBody
import com.alvarel.sdkone.offerwall.network.models.NetworkResponse
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Runs the three init steps in order: the basket profile, the fraud codes, then the app init.
 */
internal class OfferWallInitializer(context: Context) {

    /**
     * Each initialize that runs to its end calls exactly one of these.
     */
    interface InitCallback {
        fun onSuccess(initResponseBody: InitResponseBody, profileId: String)
        fun onFailed(message: String)
    }

    val appContext: Context = context.applicationContext
    val apiRepository = OfferWallApiRepository(ApiClient.getOfferWallService(), Dispatchers.IO)
    val profileRepository = ProfileRepository(ApiClient.getOfferWallService(), Dispatchers.IO)
    /**
     * The steps run here, not in the caller's scope, while initialize stays suspended until each
     * resumes it.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * A null signature becomes an empty basket, so the file is still written and sent.
     */
    suspend fun createTrackingPart(eventId: String, trackingData: TrackingData): MultipartBody.Part {
        val basket = buildSignature(eventId, Gson().toJson(trackingData)).orEmpty()
        val file = BasketFileWriter(this, basket).write()
        return MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("text/plain".toMediaType()))
    }

    suspend fun initialize(appKey: String, trackingData: TrackingData, callback: InitCallback) {
        val profile = suspendCancellableCoroutine {
            scope.launch { BasketProfileInitLambda(this@OfferWallInitializer, trackingData, it).invoke() }
        }
        if (profile !is NetworkResponse.Success) return callback.onFailed(failureMessage(profile))
        val profileId = profile.data.profileId

        val fraudCodes = suspendCancellableCoroutine {
            scope.launch { AppListLoader(this@OfferWallInitializer, it).load() }
        }
        val init = suspendCancellableCoroutine {
            scope.launch { InitRequestLambda(this@OfferWallInitializer, appKey, profileId, fraudCodes, it).invoke() }
        }
        if (init !is NetworkResponse.Success) return callback.onFailed(failureMessage(init))
        callback.onSuccess(init.data, profileId)
    }

    /**
     * Success maps to null and so to the generic text, as does a Failure with no message.
     */
    companion object {
        /**
         * The text ErrorMessages gives for a known error code, else the server's own message.
         */
        fun failureMessage(response: NetworkResponse<*>): String = when (response) {
            is NetworkResponse.Error -> ErrorMessages.errorMessages[response.errorCode] ?: response.error
            is NetworkResponse.Failure -> response.message
            is NetworkResponse.Success -> null
        } ?: "Something went wrong."
    }
}
