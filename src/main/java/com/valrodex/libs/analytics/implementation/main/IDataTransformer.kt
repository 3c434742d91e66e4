/*
 * Contract for merging user, event and default parameters into one event map.
 */
package com.valrodex.libs.analytics.implementation.main

import android.os.Bundle

internal interface IDataTransformer {
    fun transform(userProps: Bundle, eventProps: Bundle?, defaultParams: Bundle): Map<String, Any>
}
