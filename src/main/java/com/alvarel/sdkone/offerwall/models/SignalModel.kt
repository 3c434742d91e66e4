/*
 * Gson-mapped pair of offer and reward IDs, read from JSON keys offer_id and reward_id, with
 * optional custom fields under key cf that default to null.
 */
package com.alvarel.sdkone.offerwall.models

import com.google.gson.annotations.SerializedName

internal data class SignalModel(
    @SerializedName("offer_id") val offerId: Int,
    @SerializedName("reward_id") val rewardId: Int,
    @SerializedName("cf") var customFields: CustomFields? = null,
) {
    override fun toString(): String =
        "SignalModel(offerId=$offerId, rewardId=$rewardId, customFields=$customFields)"
}
