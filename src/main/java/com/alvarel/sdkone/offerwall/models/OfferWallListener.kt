/*
 * Callbacks for the offer wall being shown, a reward being claimed, closing, and failure with a
 * message.
 */
package com.alvarel.sdkone.offerwall.models

interface OfferWallListener {
    fun onOfferWallShowed()
    fun onRewardClaimed(reward: Reward)
    fun onOfferWallClosed()
    fun onFailed(message: String)
}
