/*
 * Retrofit POST endpoints that take raw bodies; Call<Void> means no response body is parsed.
 */
package com.valrodex.libs.analytics.implementation.main.networking

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface HoneyCombService {
    @POST("collector/caterpillar/init")
    fun initSession(
        @Body sessionRequest: RequestBody
    ): Call<Void>

    /**
     * The checksum string travels in the x-content header.
     */
    @POST("collector/caterpillar/batch/collect")
    fun logEventBatch(
        @Header("x-content") checksum: String,
        @Body events: RequestBody
    ): Call<Void>
}
