/*
 * Collects parameters shared by every analytics event of the module and forwards events and user
 * properties to a client fetched once, lazily. The shared bundle starts with a random session id
 * and the module name. initCommonParameters and addDefaultParameters merge more keys into it,
 * where keys of the same name are overwritten, and push the whole bundle again as defaults. If the
 * client lookup yields null, every call does nothing.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.valrodex.libs.analytics.client.main.AnalyticsModule
import com.valrodex.libs.analytics.client.main.IAnalytics
import java.util.UUID

internal object AnalyticsHelper {
    private val analyticsLazy: Lazy<IAnalytics?> =
        lazy { AnalyticsModule.getInstance() }
    /**
     * Built once per process, so the session id stays the same until the process restarts.
     */
    private val commonParams: Bundle =
        bundleOf("session" to UUID.randomUUID(), "module" to "offerwall")

    fun initCommonParameters(context: Context) {
        val packageHelper = PackageHelper(context)
        commonParams.putAll(
            bundleOf(
                "pn" to context.packageName,
                "sdk_n" to "16",
                "sdk_v" to "1.0.5",
                "app_vn" to packageHelper.getVersionName(),
                "app_vc" to packageHelper.getVersionCode()
            )
        )
        analyticsLazy.value?.defaultParameters(commonParams)
    }

    fun addDefaultParameters(bundle: Bundle) {
        commonParams.putAll(bundle)
        analyticsLazy.value?.defaultParameters(commonParams)
    }

    fun setUserProperty(key: String, value: String) {
        analyticsLazy.value?.setUserProperty(key, value)
    }

    @JvmStatic
    fun logEvent(eventName: String, bundle: Bundle?) {
        // track event
        analyticsLazy.value?.logEvent(eventName, bundle ?: bundleOf())
    }

    fun logSimpleEvent(eventName: String) {
        logEvent(eventName, null)
    }
}
