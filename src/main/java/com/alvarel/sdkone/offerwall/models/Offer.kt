/*
 * Gson model of one offer, with each property tied to its snake_case JSON key. Every property has
 * a default, so Kotlin generates a no-argument constructor and keys missing from the JSON keep
 * these defaults. isTutorial is the only nullable field, and isPermissionRequired defaults to
 * true.
 */
package com.alvarel.sdkone.offerwall.models

import com.google.gson.annotations.SerializedName

internal data class Offer(
    @SerializedName("android_package_name")
    val androidPackageName: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("icon_image")
    val iconImage: String = "",
    @SerializedName("offer_id")
    val offerId: Int = 0,
    @SerializedName("offer_type")
    val offerType: String = "",
    @SerializedName("status")
    val status: String = "",
    @SerializedName("user_status")
    val userStatus: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("payout")
    val payout: ValueModel = ValueModel(),
    @SerializedName("is_trending")
    val isTrending: Boolean = false,
    @SerializedName("is_tutorial")
    val isTutorial: Boolean? = false,
    @SerializedName("requires_permission")
    val isPermissionRequired: Boolean = true
)
