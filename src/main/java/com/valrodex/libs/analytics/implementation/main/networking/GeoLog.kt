/*
 * Timezone and IP address, serialized under the keys tz and ip.
 */
package com.valrodex.libs.analytics.implementation.main.networking

import com.google.gson.annotations.SerializedName

data class GeoLog(
    @SerializedName("tz") val timezone: String,
    @SerializedName("ip") val ip: String
)
