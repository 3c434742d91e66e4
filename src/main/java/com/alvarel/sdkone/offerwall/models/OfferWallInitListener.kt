/*
 * Callback pair that reports offer wall initialization success, or failure with an InitError.
 */
package com.alvarel.sdkone.offerwall.models

import com.alvarel.sdkone.offerwall.models.errors.InitError

interface OfferWallInitListener {
    fun onInitSuccess()
    fun onInitFailed(error: InitError)
}
