/*
 * Contract for storing each logged HoneycombSignal from within a coroutine.
 */
package com.valrodex.libs.analytics.implementation.main

import com.valrodex.libs.analytics.implementation.main.networking.HoneycombSignal

internal interface IDatabaseRepository {
    suspend fun logEvent(event: HoneycombSignal)
}
