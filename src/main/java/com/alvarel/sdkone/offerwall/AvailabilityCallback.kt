/*
 * Turns the string result of a check for a page function into a flag, and forwards back to the web
 * view when it is available.
 */
package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.ui.webview.CustomWebView

internal class AvailabilityCallback(private val bridge: OfferWebViewBridge, private val callback: BackPressHandler) : (String) -> Unit {
    override fun invoke(result: String) {
        // Only "true", in any letter case, counts as available.
        val isAvailable = result.toBoolean()
        if (isAvailable) {
            CustomWebView.handleSystemBack(bridge.webView)
        }
        callback.invoke(isAvailable)
    }
}
