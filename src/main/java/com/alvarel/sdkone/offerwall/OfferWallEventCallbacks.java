package com.alvarel.sdkone.offerwall;

import com.alvarel.sdkone.offerwall.models.OfferDetails;
import com.alvarel.sdkone.offerwall.models.Reward;

/**
 * The <code>OfferWallEventCallbacks</code> interface defines a set of callback methods
 * to handle various events related to the offer wall.
 */
public interface OfferWallEventCallbacks {
    void onCloseRequested();

    /**
     * The click URL is passed separately from the offer details.
     */
    void onOfferClicked(OfferDetails offerDetails, String clickUrl);

    // Called when a reward is claimed from the offer wall.
    void onRewardClaimed(Reward reward);
}
