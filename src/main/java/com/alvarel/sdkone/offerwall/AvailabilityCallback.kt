package com.alvarel.sdkone.offerwall

internal class AvailabilityCallback(private val bridge: OfferWebViewBridge, private val callback: BackPressHandler) : (String) -> Unit {
    override fun invoke(isAvailable: String) {
        val isAvailable = isAvailable.toBoolean()
        if (isAvailable) {
            bridge.webView.handleSystemBack()
        }
        callback.invoke(isAvailable)
    }
}
