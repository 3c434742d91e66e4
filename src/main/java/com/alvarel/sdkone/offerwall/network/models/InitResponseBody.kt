/*
 * Init result: the offer-wall page URL and the app's config.
 */
package com.alvarel.sdkone.offerwall.network.models

import com.google.gson.annotations.SerializedName

data class InitResponseBody(
    @SerializedName("offerwall_url") val offerwallURL: String = "",
    @SerializedName("app_config") val appConfig: AppConfig = AppConfig()
)
