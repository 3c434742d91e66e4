/*
 * Builds the body that starts a session, combining module, device, geo and app data, each under
 * its own JSON key.
 */
package com.valrodex.libs.analytics.implementation.main.networking

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * The private constructor forces creation through new, so callers never supply the session id.
 */
data class CreateSessionRequest private constructor(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("module") val module: String,
    @SerializedName("device") val deviceLog: DeviceLog,
    @SerializedName("geo") val geoLog: GeoLog,
    @SerializedName("app") val appInfo: AppInfo
) {
    companion object {
        fun new(
            module: String,
            deviceLog: DeviceLog,
            geoLog: GeoLog,
            appInfo: AppInfo
        ): CreateSessionRequest {
            // Each call makes a fresh random UUID, so identical inputs still give distinct session
            // ids.
            val sessionId = UUID.randomUUID().toString()
            return CreateSessionRequest(
                sessionId = sessionId,
                module = module,
                deviceLog = deviceLog,
                geoLog = geoLog,
                appInfo = appInfo
            )
        }
    }
}
