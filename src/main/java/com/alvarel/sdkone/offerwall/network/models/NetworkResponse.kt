package com.alvarel.sdkone.offerwall.network.models

/**
 * Outcome of one API call: the parsed body, the server's error, or a failure with no error body.
 */
sealed class NetworkResponse<out T> {
    data class Success<T>(val data: T) : NetworkResponse<T>()
    data class Error(val errorCode: Int?, val error: String?) : NetworkResponse<Nothing>()
    data class Failure(val code: Int?, val message: String?) : NetworkResponse<Nothing>()

    companion object {
        fun <T> success(data: T): NetworkResponse<T> = Success(data)
        fun error(errorCode: Int?, error: String?): NetworkResponse<Nothing> = Error(errorCode, error)
        fun failure(code: Int?, message: String?): NetworkResponse<Nothing> = Failure(code, message)
    }
}
