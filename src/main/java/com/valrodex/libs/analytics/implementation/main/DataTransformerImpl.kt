/*
 * Merges default, user and event parameters into one map for sending. The default and user
 * sections appear only when non-empty, while the event section is always present.
 */
package com.valrodex.libs.analytics.implementation.main

import android.os.Bundle

internal class DataTransformerImpl private constructor() : IDataTransformer {
    object Factory {
        fun new(): IDataTransformer {
            return DataTransformerImpl()
        }
    }

    override fun transform(
        userProps: Bundle,
        eventProps: Bundle?,
        defaultParams: Bundle
    ): Map<String, Any> {
        // With empty defaults, one user property and null event props, the result has only the
        // keys up and ep, and ep is an empty map.
        return mutableMapOf<String, Any>().apply {
            if (!defaultParams.isEmpty) {
                this["dp"] = defaultParams.toMap
            }
            if (!userProps.isEmpty) {
                this["up"] = userProps.toMap
            }
            this["ep"] = eventProps?.toMap ?: emptyMap<String, Any>()
        }
    }
}
