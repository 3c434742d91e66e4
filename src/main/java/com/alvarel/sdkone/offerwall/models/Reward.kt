/*
 * Reward value holding an amount, a currency and a token that may be null.
 */
package com.alvarel.sdkone.offerwall.models

data class Reward(val amount: Float, val currency: String, val token: String?) {
    override fun toString(): String = "Reward(amount=$amount, currency=$currency, token=$token)"
}
