/*
 * Gson-mapped build number, build version and package name under short JSON keys.
 */
package com.valrodex.libs.analytics.implementation.main.networking

import com.google.gson.annotations.SerializedName

data class AppInfo(
    @SerializedName("bn") val buildNumber: Int,
    @SerializedName("bv") val buildVersion: String,
    @SerializedName("pn") val packageName: String
)
