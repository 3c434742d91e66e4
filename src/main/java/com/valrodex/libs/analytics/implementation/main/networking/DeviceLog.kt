/*
 * Device details sent inside a session request; Gson writes browser version as an integer and OS
 * version as a float.
 */
package com.valrodex.libs.analytics.implementation.main.networking

import com.google.gson.annotations.SerializedName

data class DeviceLog(
    @SerializedName("browser") val browser: String,
    @SerializedName("browser_v") val browserVersion: Int,
    @SerializedName("os_v") val osVersion: Float,
    @SerializedName("advid") val advId: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("dm") val dm: String,
    @SerializedName("os") val os: String
)
