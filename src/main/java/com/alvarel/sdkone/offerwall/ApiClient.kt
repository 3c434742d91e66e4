/*
 * Builds one Retrofit client when the object first initializes, and hands out the OfferwallService
 * it creates. The OkHttp client is limited to HTTP/1.1, with 60-second connect and write timeouts
 * and a 30-second read timeout, and it always adds HeadersInterceptor. The two logging
 * interceptors are added only if SdkLogger.debugEnabled is true at that first initialization.
 * Turning the flag on later does not add them.
 */
package com.alvarel.sdkone.offerwall

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiClient {

    private val offerWallService: OfferwallService

    private val clientBuilder by lazy { OkHttpClient.Builder() }

    private val loggingInterceptor: HttpLoggingInterceptor by lazy {
        HttpLoggingInterceptor(
            HttpLoggingInterceptor.Logger(::logNetwork)
        ).setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    init {
        clientBuilder
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(HeadersInterceptor())

        if (SdkLogger.debugEnabled) {
            clientBuilder.apply {
                addInterceptor(loggingInterceptor)
                addInterceptor(DebugLoggingInterceptor(HttpLoggingInterceptor.Logger(::logNetwork)))
            }
        }

        val apiClient: Retrofit = Retrofit
            .Builder()
            .baseUrl(System.getProperty("offerwall.api.url", "https://api.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(clientBuilder.build())
            .build()

        offerWallService = apiClient.create(OfferwallService::class.java)
    }

    private fun logNetwork(message: String) {
        SdkLogger.logVerbose("Network", message)
    }

    fun getOfferWallService(): OfferwallService {
        return offerWallService
    }
}
