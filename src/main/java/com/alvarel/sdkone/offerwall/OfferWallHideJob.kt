package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.ui.OfferWallActivity
import kotlinx.coroutines.delay

class OfferWallHideJob(private val activity: OfferWallActivity) {

    /**
     * Clears the back-pressed-once flag after two seconds. If the coroutine is cancelled first, the
     * flag stays set.
     */
    suspend fun hideAfterDelay() {
        delay(2000L)
        activity.setBackPressedOnce(false)
    }
}
