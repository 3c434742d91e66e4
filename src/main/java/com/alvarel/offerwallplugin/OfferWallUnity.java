package com.alvarel.offerwallplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.WebView;

import com.alvarel.sdkone.offerwall.OfferWall;
import com.alvarel.sdkone.offerwall.OfferWallConfig;
import com.alvarel.sdkone.offerwall.models.OfferWallInitListener;
import com.alvarel.sdkone.offerwall.models.Reward;
import com.alvarel.sdkone.offerwall.models.errors.InitError;

/**
 * The <code>OfferWallUnity</code> class provides an interface to manage and interact with the offer wall from Unity.
 * <p>
 * This class handles the initialization, display, and management of the offer wall, including handling various events such as
 * initialization success/failure, offer wall display, rewards, and closure.
 * </p>
 * <p>
 * <b>Usage:</b>
 * <ul>
 *   <li>Initialize the offer wall using {@link #InitOfferWall(String, String, String, boolean, boolean)}.</li>
 *   <li>Show the offer wall using {@link #ShowOfferWall()}.</li>
 *   <li>Dispose of the offer wall when it is no longer needed using {@link #DisposeOfferWall()}.</li>
 * </ul>
 * Ensure to handle the listener methods in the {@link OfferWallListener} interface to respond to various events.
 * </p>
 */

public class OfferWallUnity {
    private Activity activity;
    private OfferWallListener offerWallListener;
    private String LOGTAG = "Unity-OFFERWALL";

    /**
     * Stays false until InitOfferWall runs, so Log() drops every message before that.
     */
    private boolean isDev = false;

    /**
     * Constructs an <code>OfferWallUnity</code> instance.
     * <p>
     * This constructor stores the specified activity and listener.
     * </p>
     *
     * @param activity The activity in which the offer wall will be displayed. Must not be null.
     * @param listener The listener to handle callbacks related to offer wall events.
     */
    public OfferWallUnity(Activity activity, OfferWallListener listener) {
        this.activity = activity;
        offerWallListener = listener;
    }

    /**
     * Initializes the offer wall with the provided parameters.
     * <p>
     * This method sets up the offer wall with the specified app key, unique identifier, background image, and other configuration options.
     * The work is posted to the UI thread of the activity.
     * </p>
     *
     * @param appKey The app key for identifying the publisher account.
     * @param uniqueId The unique identifier for the user.
     * @param bgImagePath The file path for the background image of the offer wall.
     * @param isFullScreen Whether the offer wall is shown in full screen.
     * @param isDev Indicates whether the application is in development mode.
     */
    public void InitOfferWall(final String appKey, final String uniqueId, final String bgImagePath, final boolean isFullScreen, final boolean isDev) {

        // This is set on the calling thread before posting, so the Log calls inside the posted
        // runnable already follow the new flag.
        this.isDev = isDev;

        // Init runs later on the UI thread. This method returns before OfferWall.init is reached,
        // and its results arrive only through offerWallListener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bg = null;
                // An empty path skips decoding. decodeFile returns null when the file is missing
                // or can't be decoded, and both cases fall through to "not found".
                if (!"".equals(bgImagePath)) {
                    bg = BitmapFactory.decodeFile(bgImagePath);
                }


                if (bg != null) {
                    Log("BG Image Found");
                } else {
                    Log("BG Image Not Found");
                }

                // WebView content debugging is process-wide, so dev mode turns it on for every
                // WebView in the app.
                WebView.setWebContentsDebuggingEnabled(isDev);

                Log("Initialising Offer Wall");


                OfferWallConfig.Builder builder = new OfferWallConfig.Builder(activity, appKey).setFullscreenEnabled(isFullScreen);
                // An empty uniqueId leaves the builder's unique id unset.
                if (!"".equals(uniqueId)) {
                    builder.setUniqueId(uniqueId);
                }
                // The loader background is set only when decoding succeeded.
                if (bg != null) {
                    builder.setLoaderBackgroundBitmap(bg);
                }
                OfferWallConfig offerWallConfig = builder.build();
                // The debug flag is applied before init is called.
                OfferWall.setDebugEnabled(isDev);

                OfferWall.init(offerWallConfig, new OfferWallInitListener() {
                    @Override
                    public void onInitSuccess() {
                        Log("Offer Wall Initialised");
                        offerWallListener.onInitSuccess();
                    }

                    @Override
                    public void onInitFailed(InitError initError) {
                        // The log carries both getMessage() and toString(), but only toString() is
                        // passed on to Unity.
                        Log("Offer Wall Initialisation Failed" + initError.getMessage() + initError.toString());
                        offerWallListener.onInitFailed(initError.toString());
                    }
                });
            }
        });
    }

    /**
     * Displays the offer wall.
     * <p>
     * The launch is posted to the UI thread of the activity.
     * </p>
     */
    public void ShowOfferWall() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call registers a new wrapper listener. Nothing here checks that init
                // succeeded first.
                OfferWall.launch(activity, new com.alvarel.sdkone.offerwall.models.OfferWallListener() {
                    @Override
                    public void onOfferWallShowed() {
                        Log("Offer Wall shown");
                        offerWallListener.onOfferWallShowed();
                    }

                    @Override
                    public void onOfferWallClosed() {
                        Log("Offer Wall closed");
                        offerWallListener.onOfferWallClosed();
                    }

                    @Override
                    public void onRewardClaimed(Reward reward) {
                        Log("Reward claimed: Amount= " + reward.getAmount() + " Currency= " + reward.getCurrency());

                        // The amount becomes plain text, so the Unity side must parse it back into
                        // a number.
                        String rewardAmount = String.valueOf(reward.getAmount());
                        String rewardCurrency = String.valueOf(reward.getCurrency());

                        offerWallListener.onRewardClaimed(rewardAmount, rewardCurrency);
                    }



                    @Override
                    public void onFailed(String message) {
                        Log("Offer Wall failed to load");
                        offerWallListener.onFailed(message);
                    }




                });
            }
        });
    }

    /**
     * Disposes of the offer wall.
     * <p>
     * This method cleans up resources used by the offer wall and should be called when the offer wall is no longer needed.
     * The work is posted to the UI thread of the activity.
     * </p>
     */
    public void DisposeOfferWall()
    {
        // When called off the UI thread, this destroy queues behind any init or launch posted
        // earlier from that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OfferWall.destroy();
            }
        });
    }

    /**
     * Logs a message if the application is in development mode.
     * <p>
     * This method outputs an information log message with the configured log tag if {@link #isDev} is true.
     * </p>
     *
     * @param value The message to be logged.
     */
    public void Log(String value){
        // Only the isDev value from the most recent InitOfferWall is checked.
        if(isDev) {
            Log.i(LOGTAG, value);
        }
    }
}
