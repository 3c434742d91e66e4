/*
 * Serves the offer wall web view. If a main-frame load fails, it loads a bundled offline page in
 * its place. Each finished page load notifies OfferWallActiveCallback. Each resource request is
 * offered to LoaderResourceResolver first and falls back to normal loading when no response is
 * returned.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class OfferWallWebViewClient(private val context: Context,private val listener: OfferWallActiveCallback) : WebViewClient() {

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        SdkLogger.logError(SdkLogger.getSimpleClassName(this),"onPageError: ${request?.isForMainFrame}")
        if (request != null) {
            // Errors on subresources are only logged. Only a failed main-frame load swaps in the
            // offline page.
            if (request.isForMainFrame && view != null) {
                view.loadUrl("file:///android_asset/no_internet.html")
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // This also fires after the offline asset page finishes loading.
        listener.onOfferWallActive()
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        val url = request?.url ?: return super.shouldInterceptRequest(view,request)
        // A new resolver is created for each intercepted request.
        val response = LoaderResourceResolver(context).resolveResponse(url.toString())
        return response ?: super.shouldInterceptRequest(view, request)
    }
}
