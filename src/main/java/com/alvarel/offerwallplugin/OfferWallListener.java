package com.alvarel.offerwallplugin;

/**
 * The <code>OfferWallListener</code> interface defines the callback methods for handling offer wall events.
 * <p>
 * Implement this interface to receive notifications about various events related to the offer wall, such as its
 * initialization, display, reward claims, and errors. The following methods are available:
 * <ul>
 *   <li>{@link #onInitSuccess()} - Called when the offer wall is successfully initialized.</li>
 *   <li>{@link #onInitFailed(String)} - Called when the initialization of the offer wall fails, with an error message.</li>
 *   <li>{@link #onOfferWallShowed()} - Called when the offer wall is successfully displayed to the user.</li>
 *   <li>{@link #onRewardClaimed(String, String)} - Called when a reward is claimed from the offer wall, providing the
 *       reward amount and currency.</li>
 *   <li>{@link #onOfferWallClosed()} - Called when the offer wall is closed.</li>
 *   <li>{@link #onFailed(String)} - Called when a failure occurs in the offer wall operation, with an error message.</li>
 * </ul>
 * </p>
 * <p>
 * <b>Implementation Notes:</b>
 * <ul>
 *   <li>Implement this interface to handle different states and events related to the offer wall lifecycle.</li>
 *   <li>Ensure that any necessary user interface updates or error handling are performed within these callback methods.</li>
 * </ul>
 * </p>
 */
public interface OfferWallListener {
    void onInitSuccess();
    /**
     * The message is the InitError's toString(), not its getMessage().
     */
    void onInitFailed(String message);
    void onOfferWallShowed();
    /**
     * Both values come from String.valueOf, so a null currency arrives as the text "null" rather
     * than null.
     */
    void onRewardClaimed(String amount, String currency);
    void onOfferWallClosed();

    /**
     * The message is forwarded from the SDK's launch listener unchanged.
     */
    void onFailed(String message);

}
