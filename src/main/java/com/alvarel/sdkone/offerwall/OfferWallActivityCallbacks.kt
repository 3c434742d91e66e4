/*
 * Implements the offer wall's event callbacks for one activity: closing it, opening an offer's
 * call-to-action link outside the app, and forwarding reward claims to the event publisher.
 * onOfferClicked stores the offer in the view model, where the install check reads it back, marks
 * it as waiting for install and posts OfferStarted before the link is opened.
 */
package com.alvarel.sdkone.offerwall

import android.content.Intent
import androidx.core.net.toUri
import com.alvarel.sdkone.offerwall.models.OfferDetails
import com.alvarel.sdkone.offerwall.models.OfferWallEvents
import com.alvarel.sdkone.offerwall.models.Reward
import com.alvarel.sdkone.offerwall.ui.OfferWallActivity
import com.alvarel.sdkone.offerwall.ui.OfferWallActivity.Companion.closeOfferWall

internal class OfferWallActivityCallbacks(val activity: OfferWallActivity) : OfferWallEventCallbacks {
    override fun onCloseRequested() {
        closeOfferWall(activity)
    }

    override fun onOfferClicked(offerDetails: OfferDetails, ctaUrl: String) {
        activity.getViewModelOf().offerDetails = offerDetails
        val uri = ctaUrl.toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            // NEW_TASK is required because the intent is started from the application context
            // rather than from the activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.getViewModelOf().markWaitingForInstall()
        OfferWallManager.OfferWallEventPublisher.postEvent(
            OfferWallEvents.OfferStarted(offerDetails.offer.offerId.toString())
        )
        activity.applicationContext.startActivity(intent)
    }

    override fun onRewardClaimed(reward: Reward) {
        OfferWallManager.OfferWallEventPublisher.postEvent(
            OfferWallEvents.RewardClaimed(reward)
        )
    }
}
