/*
 * Event record whose uid and client timestamp default, per instance, to a random UUID and the
 * current epoch milliseconds unless given.
 */
package com.valrodex.libs.analytics.implementation.main.networking

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class HoneycombSignal(
    @SerializedName("event") val event: String,
    @SerializedName("sid") val sid: String,
    @SerializedName("params") val params: Map<String, Any>,
    @SerializedName("uid") val uid: String = UUID.randomUUID().toString(),
    @SerializedName("client_timestamp") val timestamp: Long = System.currentTimeMillis()
)
