/*
 * Gson-mapped amount and currency pair, defaulting to zero and an empty string.
 */
package com.alvarel.sdkone.offerwall.models

import com.google.gson.annotations.SerializedName

data class ValueModel(
    @SerializedName("amount") val amount: Double = 0.0,
    @SerializedName("currency") val currency: String = ""
) {
    override fun toString(): String = "ValueModel(amount=$amount, currency=$currency)"
}
