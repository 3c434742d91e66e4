package com.alvarel.sdkone.offerwall.models.errors

/**
 * Thrown by OfferWallConfig when a mandatory value is missing.
 */
class MissingConfigException(message: String) : IllegalArgumentException(message)
