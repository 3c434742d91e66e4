/*
 * Gson model holding a package-name list and an app count, which default to empty and zero, with
 * getInvalid returning one shared all-default instance.
 */
package com.alvarel.sdkone.offerwall.shields.models

import com.google.gson.annotations.SerializedName

internal data class BlackListedModel(
    @SerializedName("packages") val packages: List<String> = emptyList(),
    @SerializedName("app_count") val appCount: Int = 0
) {

    companion object {
        private val INVALID = BlackListedModel()

        fun getInvalid(): BlackListedModel {
            return INVALID
        }
    }
}
