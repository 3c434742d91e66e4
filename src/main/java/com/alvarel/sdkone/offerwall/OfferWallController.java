package com.alvarel.sdkone.offerwall;

import android.app.Activity;

import com.alvarel.sdkone.offerwall.models.OfferWallInitListener;
import com.alvarel.sdkone.offerwall.models.OfferWallListener;

/**
 * Lifecycle contract: init with a config and listener, launch against an activity, query with
 * isActive, and release with destroy.
 */
public interface OfferWallController {

    void init(OfferWallConfig offerWallConfig, OfferWallInitListener offerWallInitListener);

    void launch(Activity activity, OfferWallListener offerWallListener);

    boolean isActive();

    void destroy();

    void setDebugEnabled(boolean enabled);
}
