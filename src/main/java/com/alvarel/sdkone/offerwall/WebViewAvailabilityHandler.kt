/*
 * Receives an availability answer as a string and, only if it means true, asks the web view to
 * evaluate the named function with the stored callback.
 */
package com.alvarel.sdkone.offerwall

import com.alvarel.sdkone.offerwall.ui.webview.CustomWebView

internal class WebViewAvailabilityHandler(private val webView: CustomWebView, private val functionName: String, private val callback: (String) -> Unit) :
    (String) -> Unit {
    override fun invoke(isAvailable: String) {
        // toBoolean is true only for "true" in any letter case, so any other string skips the
        // call.
        if(isAvailable.toBoolean()) webView.evaluateCommand(callback,functionName)
    }
}
