package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.ui.webview.CustomWebView

internal class OfferWebViewBridge(val webView: CustomWebView) {



    fun onAppInstalled(timeTaken: Int?) {
        timeTaken?.let {
            webView.evaluateCommand(null, "offerAppInstalled()")
        }
    }

    fun registerBackListener(callback: BackPressHandler) {
        webView.checkFunctionExists(AvailabilityCallback(this, callback), "onSystemBack")
    }
}
