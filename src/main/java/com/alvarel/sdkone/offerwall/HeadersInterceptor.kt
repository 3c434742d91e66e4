/*
 * Adds fixed device, SDK and host-app headers to every outgoing OkHttp request before passing it
 * down the chain.
 */
package com.alvarel.sdkone.offerwall

import okhttp3.Interceptor
import okhttp3.Response

internal class HeadersInterceptor : Interceptor {

    /**
     * Created on the first intercepted request, so OfferWall.applicationContext must be set before
     * any request goes out.
     */
    private val appInfo by lazy { PackageHelper(OfferWall.applicationContext) }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.request().newBuilder()
            .addHeader("x-device-model", TrackingCollector.deviceModel())
            .addHeader("sdk-v", "1.0.5")
            .addHeader("sdk-n", "16")
            .addHeader("x-ha-pn", OfferWall.applicationContext.packageName)
            .addHeader("x-ha-vn", appInfo.getVersionName())
            .addHeader("x-ha-vc", appInfo.getVersionCode())
            .build().let(chain::proceed)
    }
}
