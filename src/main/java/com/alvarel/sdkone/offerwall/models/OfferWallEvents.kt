/*
 * Sealed set of offer wall events: the objects carry no data, while the classes carry an offer ID,
 * a reward or a failure message.
 */
package com.alvarel.sdkone.offerwall.models

sealed class OfferWallEvents {
    object Showed: OfferWallEvents()
    class OfferStarted(var offerId: String): OfferWallEvents()
    class RewardClaimed(var reward: Reward): OfferWallEvents()
    object Closed: OfferWallEvents()
    class Failed(var message: String): OfferWallEvents()
}
