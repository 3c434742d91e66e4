package com.alvarel.sdkone.offerwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvarel.sdkone.offerwall.ui.OfferWallActivity;

/**
 * The <code>OfferWallReceiver</code> class is a {@link BroadcastReceiver} that listens for broadcast messages
 * related to the offer wall and processes them within the associated {@link OfferWallActivity}.
 * <p>
 * This receiver hands each received intent to the {@link OfferWallActivity}'s view model.
 * </p>
 */
public final class OfferWallReceiver extends BroadcastReceiver {
    public final OfferWallActivity activity;

    /**
     * Keeps a strong reference to the activity for as long as the receiver is held.
     */
    public OfferWallReceiver(OfferWallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every received intent goes to the view model with no action filtering here, so
        // onPackageIntent must ignore intents it doesn't expect.
        this.activity.getViewModel().onPackageIntent(intent);
    }
}
