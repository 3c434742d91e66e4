package com.alvarel.sdkone.offerwall.network.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, since OfferWallConfigData writes it to its parcel with writeSerializable.
 */
data class AppConfig(
    @SerializedName("app_icon") val appIcon: String = "",
    @SerializedName("currency_name") val currencyName: String = "",
    @SerializedName("currency_icon") val currencyIcon: String = ""
) : Serializable
