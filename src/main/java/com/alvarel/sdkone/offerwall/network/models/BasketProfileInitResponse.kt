/*
 * Response of the basket profile init; initialize reads profileId.
 */
package com.alvarel.sdkone.offerwall.network.models

import com.google.gson.annotations.SerializedName

data class BasketProfileInitResponse(
    @SerializedName("profile_id") val profileId: String = ""
)
