package com.alvarel.sdkone.offerwall;

import android.app.Activity;

import com.alvarel.sdkone.offerwall.models.OfferWallInitListener;
import com.alvarel.sdkone.offerwall.models.OfferWallListener;

/**
 * Lifecycle contract: init with a config and listener, launch against an activity, release with
 * destroy, and set or read the debug flag.
 */
public interface OfferWallController {

    void init(OfferWallConfig offerWallConfig, OfferWallInitListener offerWallInitListener);

    void launch(Activity activity, OfferWallListener offerWallListener);

    boolean isDebugEnabled();

    void destroy();

    void setDebugEnabled(boolean enabled);
}
