/*
 * Holds the shared message text for analytics used before setup.
 */
package com.valrodex.libs.analytics.client

object AnalyticsConstants {
    const val ANALYTICS_MODULE_NOT_INITIALIZED = "Analytics module has not been initialized"
}
