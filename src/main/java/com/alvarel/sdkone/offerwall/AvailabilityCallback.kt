package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.ui.webview.CustomWebView

internal class AvailabilityCallback(private val bridge: OfferWebViewBridge, private val callback: BackPressHandler) : (String) -> Unit {
    override fun invoke(isAvailable: String) {
        val isAvailable = isAvailable.toBoolean()
        if (isAvailable) {
            CustomWebView.handleSystemBack(bridge.webView)
        }
        callback.invoke(isAvailable)
    }
}
