/*
 * Contract for the analytics client: default parameters, event logging, user id, user properties
 * and an initialization check.
 */
package com.valrodex.libs.analytics.client.main

import android.os.Bundle

interface IAnalytics {
    fun defaultParameters(dp: Bundle)
    fun logEvent(name: String, params: Bundle)
    fun setUserId(userId: String)
    fun setUserProperty(propName: String, propValue: String)
    fun removeUserProperty(propName: String)
    fun isInitialized(): Boolean
}
