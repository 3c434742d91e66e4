package com.alvarel.sdkone.offerwall;

import android.os.Bundle;

import androidx.core.os.BundleKt;

import com.alvarel.sdkone.offerwall.ui.OfferWallActivity;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * The <code>OfferWallActiveTracker</code> class is an implementation of the {@link OfferWallActiveCallback} interface
 * that reacts to the offer wall becoming active.
 * <p>
 * It notifies the activity and, unless the transition was already recorded, logs an "offerwall_active"
 * analytics event carrying the latency.
 * </p>
 */
public final class OfferWallActiveTracker implements OfferWallActiveCallback {
    public final OfferWallActivity activity;

    public OfferWallActiveTracker(OfferWallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOfferWallActive() {
        // The web content is marked loaded before tryShowContent, so that check already sees it as
        // loaded.
        OfferWallActivity.markWebLoaded(this.activity);
        OfferWallActivity.tryShowContent(this.activity);
        // The transition flag limits the "offerwall_active" event to one log, even if this
        // callback fires again.
        if (!OfferWallActivity.isTransitionCompleted(this.activity)) {
            // Latency is now minus the view model's start time in milliseconds, sent as text. For
            // example, 1000 and 3500 give "2500".
            Bundle bundle = BundleKt.bundleOf(new Pair[]{TuplesKt.to("latency", String.valueOf(System.currentTimeMillis() - OfferWallActivity.getViewModelOf(this.activity).getLaunchClickTimestamp())), TuplesKt.to("is_success", Boolean.TRUE)});
            AnalyticsHelper.logEvent("offerwall_active", bundle);
            OfferWallActivity.markTransitionCompleted(this.activity);
        }
    }
}
