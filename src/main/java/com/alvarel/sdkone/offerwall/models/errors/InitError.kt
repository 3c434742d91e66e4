package com.alvarel.sdkone.offerwall.models.errors

/**
 * Reason an init failed, as the server or the SDK gave it.
 */
data class InitError(val message: String)
