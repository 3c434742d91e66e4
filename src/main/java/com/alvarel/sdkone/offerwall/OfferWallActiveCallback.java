package com.alvarel.sdkone.offerwall;

/**
 * The <code>OfferWallActiveCallback</code> interface defines a callback method that is triggered when the offer wall
 * becomes active and ready for interaction by the user.
 * <p>
 * Implement this interface to receive notification when the offer wall is active. The {@link #onOfferWallActive}
 * method will be invoked when the offer wall is ready for the user to view and interact with.
 * </p>
 */
public interface OfferWallActiveCallback {
    // This method is invoked when the offer wall becomes active and ready for user interaction.
    void onOfferWallActive();
}
