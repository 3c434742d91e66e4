/*
 * Contract for handing one HoneycombSignal to the event logging pipeline.
 */
package com.valrodex.libs.analytics.implementation.room

import com.valrodex.libs.analytics.implementation.main.networking.HoneycombSignal

interface IBatchedEventDatabaseWrapper {
    suspend fun logEvent(event: HoneycombSignal)
}
