/*
 * Gson model holding an optional string list from the "as" key.
 */
package com.alvarel.sdkone.offerwall.models

import com.google.gson.annotations.SerializedName

internal data class CustomFields(
    @SerializedName("as")
    val sign: List<String>? = null
)
