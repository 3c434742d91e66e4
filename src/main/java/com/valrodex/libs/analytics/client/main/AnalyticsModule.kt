/*
 * Static entry point for the analytics client that forwards setup, the advertising-id consent flag
 * and instance lookup to IAnalyticsImpl. Call init with the Application first, because getInstance
 * may return null before then.
 */
package com.valrodex.libs.analytics.client.main

import android.app.Application

import com.valrodex.libs.analytics.implementation.main.IAnalyticsImpl

class AnalyticsModule {
    companion object {
        @JvmStatic
        fun init(application: Application) {
            IAnalyticsImpl.init(application)
        }

        @JvmStatic
        fun canCollectAdvId(value: Boolean) {
            IAnalyticsImpl.setCanCollectAdvId(value)
        }

        @JvmStatic
        fun getInstance(): IAnalytics? {
            return IAnalyticsImpl.getInstance()
        }

        fun isInitialized(): Boolean {
            // A null instance counts as not initialized, so this returns false instead of
            // throwing.
            return this.getInstance()?.isInitialized() ?: false
        }
    }
}
