package com.alvarel.sdkone.offerwall

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiClient {

    private val offerWallService: OfferWallService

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

        if (DebugLogger.debugEnabled) {
            clientBuilder.apply {
                addInterceptor(loggingInterceptor)
                addInterceptor(DebugLoggingInterceptor(HttpLoggingInterceptor.Logger(::logNetwork)))
            }
        }

        val apiClient: Retrofit = Retrofit
            .Builder()
            .baseUrl("https://api.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(clientBuilder.build())
            .build()

        offerWallService = apiClient.create(OfferWallService::class.java)
    }

    private fun logNetwork(message: String) {
        DebugLogger.logVerbose("Network", message)
    }

    fun getOfferWallService(): OfferWallService {
        return offerWallService
    }
}
