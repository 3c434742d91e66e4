package com.alvarel.sdkone.offerwall.network.models

import com.google.gson.annotations.SerializedName

/**
 * deviceInfo carries the fraud codes that BlackListChecker found on this device.
 */
data class InitRequestBody(
    @SerializedName("device_info") val deviceInfo: ArrayList<String>?
)
