/*
 * Wraps the offer web view so it can send commands when an app is installed and ask the page
 * whether it handles system back.
 */
package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.ui.webview.CustomWebView

internal class OfferWebViewBridge(val webView: CustomWebView) {



    fun onAppInstalled(offerId: Int?) {
        // A null id sends nothing, and any non-null id sends the same command.
        offerId?.let {
            webView.evaluateCommand(null, "offerAppInstalled()")
        }
    }

    fun registerBackListener(callback: BackPressHandler) {
        webView.checkFunctionExists(AvailabilityCallback(this, callback), "onSystemBack")
    }
}
