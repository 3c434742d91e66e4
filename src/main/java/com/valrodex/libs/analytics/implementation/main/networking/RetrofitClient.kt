/*
 * Builds one Retrofit instance per client, using a default OkHttp client and Gson conversion, and
 * serves HoneyCombService implementations from it.
 */
package com.valrodex.libs.analytics.implementation.main.networking

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {
    private val okhttp =
        OkHttpClient.Builder()
            .build()

    private val retrofit =
        Retrofit
            .Builder()
            .baseUrl(System.getProperty("analytics.api.url", "https://analytics.example/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okhttp)
            .build()

    val service: HoneyCombService
        get() = retrofit.create(HoneyCombService::class.java)
}
