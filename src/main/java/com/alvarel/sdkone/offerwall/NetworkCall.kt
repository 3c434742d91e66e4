/*
 * Runs API calls on a caller-chosen dispatcher and maps the outcome to a NetworkResponse, logging
 * every failure as an "api_failed" analytics event. For an HttpException the JSON error body is
 * parsed with Gson into an ErrorResponse. Any other throwable becomes a failure carrying only its
 * message.
 */
package com.alvarel.sdkone.offerwall

import androidx.core.os.bundleOf
import com.google.gson.GsonBuilder
import com.alvarel.sdkone.offerwall.network.models.ErrorResponse
import com.alvarel.sdkone.offerwall.network.models.NetworkResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Falls back to a generic message when there is no response or body, or when reading or parsing
 * throws; Gson can still return null, for example for an empty body, hence the nullable result.
 */
fun parseErrorResponse(e: HttpException): ErrorResponse? {
    try {
        val response = e.response()
        val json = response?.errorBody()?.string()
        if (response == null || json == null) {
            return ErrorResponse("Something went wrong.")
        }
        return GsonBuilder().create().fromJson(json, ErrorResponse::class.java)
    } catch (ignore: Throwable) {
        ignore.printStackTrace()
        return ErrorResponse("Something went wrong.")
    }
}

suspend fun <T> safeApiCall(
    dispatcher: CoroutineDispatcher,
    apiCall: suspend () -> T,
): NetworkResponse<T> = withContext(dispatcher) {
    try {
        NetworkResponse.success(apiCall())
    } catch (e: Throwable) {
        if (e is HttpException) {
            val errorResponse = parseErrorResponse(e)
            val url = e.response()?.raw()?.request?.url?.encodedPath

            AnalyticsHelper.logEvent(
                "api_failed", bundleOf(
                    "api_url" to (url ?: "Unknown API: Response empty"),
                    "error_code" to (errorResponse?.errorCode ?: e.response()?.code()),
                    "cause" to (errorResponse?.error ?: e.message())
                )
            )

            // The error branch carries the server's own code and message; the failure branch is
            // reached only when parsing yielded null, and uses the HTTP status and message.
            return@withContext if (errorResponse != null) {
                NetworkResponse.error(errorResponse.errorCode, errorResponse.error)
            } else {
                NetworkResponse.failure(e.code(), e.message())
            }
        } else {
            AnalyticsHelper.logEvent(
                "api_failed", bundleOf(
                    "cause" to e.message
                )
            )
            // Non-HTTP errors have no status code, so the code is null and only the message is
            // kept.
            return@withContext NetworkResponse.failure(null, e.message)
        }
    }
}
