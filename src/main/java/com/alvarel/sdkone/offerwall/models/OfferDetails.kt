/*
 * Gson wrapper that reads one Offer from the "offer" key.
 */
package com.alvarel.sdkone.offerwall.models

import com.google.gson.annotations.SerializedName

internal data class OfferDetails(
    @SerializedName("offer")
    val offer: Offer
)
