/*
 * Defines the sealed error family for the analytics client; its one case carries the
 * not-initialized message.
 */
package com.valrodex.libs.analytics.client

import com.valrodex.libs.analytics.client.AnalyticsConstants.ANALYTICS_MODULE_NOT_INITIALIZED

sealed class AnalyticsExceptions(errorMessage: String) : Throwable(errorMessage) {
    class ModuleNotInitialized : AnalyticsExceptions(ANALYTICS_MODULE_NOT_INITIALIZED)
}
