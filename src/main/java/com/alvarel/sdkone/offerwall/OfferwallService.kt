/*
 * Retrofit endpoints for the offerwall backend. App init sends the key, debug flag and profile as
 * headers. Basket profile init is multipart and keyed by the x-sid header, and a third endpoint
 * fetches the guard list. All are suspend functions, so they must be called from a coroutine.
 */
package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.network.models.BasketProfileInitResponse
import com.alvarel.sdkone.offerwall.network.models.InitRequestBody
import com.alvarel.sdkone.offerwall.network.models.InitResponseBody
import com.alvarel.sdkone.offerwall.shields.models.BLAppsNetworkResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

internal interface OfferwallService {

    @POST("/v1.1/offerwall-apps/app/init")
    suspend fun initApp(
        @Header("app-key") appKey: String,
        @Header("x-debug") isDebug: Boolean,
        @Header("x-profile") profileId: String,
        @Body initRequestBody: InitRequestBody
    ): InitResponseBody

    @Multipart
    @POST("/v2/basket/profile/init")
    suspend fun initBasketProfile(
        @Part body: MultipartBody.Part,
        @Header("x-sid") sid: String
    ): BasketProfileInitResponse

    /**
     * Without a leading slash, this path is resolved under the base URL's path, while the
     * slash-prefixed paths above replace that path.
     */
    @GET("v1/basket/guard/list")
    suspend fun getGuardList(): BLAppsNetworkResponse
}
