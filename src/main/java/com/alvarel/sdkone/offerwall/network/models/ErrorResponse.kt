/*
 * Server error body parsed by parseErrorResponse; absent fields stay null.
 */
package com.alvarel.sdkone.offerwall.network.models

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("error") val error: String? = null,
    @SerializedName("error_code") val errorCode: Int? = null
)
