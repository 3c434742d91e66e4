/*
 * Gson model with three string fields that default to empty, plus one shared all-default instance
 * that getInvalid returns.
 */
package com.alvarel.sdkone.offerwall.shields.models

import com.google.gson.annotations.SerializedName

internal data class BLAppsNetworkResponse(
    @SerializedName("p") val packages: String = "",
    @SerializedName("c") val count: String = "",
    @SerializedName("ex") val ex: String = ""
) {

    companion object {
        private val INVALID = BLAppsNetworkResponse()

        fun getInvalid(): BLAppsNetworkResponse {
            return INVALID
        }
    }
}
