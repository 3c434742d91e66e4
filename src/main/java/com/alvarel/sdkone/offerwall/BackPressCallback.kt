package com.alvarel.sdkone.offerwall

import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import com.alvarel.sdkone.offerwall.ui.OfferWallActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Custom callback for handling device back press within the offer wall context.
 *
 * This class manages the device back button navigation within the offer wall activity.
 * It implements a two-stage back navigation:
 * 1. First back press: Navigate back in webview history or show exit prompt
 * 2. Second back press (within 2 seconds): Exit the offer wall
 *
 * @param activity The offer wall activity instance
 */
class BackPressCallback(val activity: OfferWallActivity) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        OfferWebViewBridge(OfferWallActivity.getWebViewOf(activity)).registerBackListener { hasJavascriptBackListener ->
            if (!hasJavascriptBackListener) {
                if (OfferWallActivity.getWebViewOf(activity).canGoBack()) {
                    OfferWallActivity.setBackPressedOnce(activity, false)
                    OfferWallActivity.getWebViewOf(activity).goBack()
                } else if (OfferWallActivity.isBackPressedOnce(activity)) {
                    OfferWallActivity.closeOfferWall(activity)
                } else {
                    OfferWallActivity.setBackPressedOnce(activity, true)
                    Toast.makeText(activity, "Press back again to exit", Toast.LENGTH_SHORT).show()
                    // Schedule the reset of the flag after 2 seconds
                    CoroutineScope(Dispatchers.Default).launch {
                        delay(2000)
                        OfferWallActivity.setBackPressedOnce(activity, false)
                    }
                }
            }
        }
    }
}
