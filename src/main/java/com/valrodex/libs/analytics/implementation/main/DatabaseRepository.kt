/*
 * Stores events by handing each one to the batched event database wrapper. getInstance builds a
 * new repository around the wrapper obtained for that context.
 */
package com.valrodex.libs.analytics.implementation.main

import android.content.Context

import com.valrodex.libs.analytics.implementation.main.networking.HoneycombSignal
import com.valrodex.libs.analytics.implementation.room.BatchedEventDatabaseWrapper

class DatabaseRepository(private val databaseWrap: BatchedEventDatabaseWrapper) :
    IDatabaseRepository {

    companion object {
        fun getInstance(context: Context) = DatabaseRepository(
            BatchedEventDatabaseWrapper.getInstance(context)
        )
    }

    /**
     * Suspends until the wrapper's logEvent returns, so it must be called from a coroutine.
     */
    override suspend fun logEvent(event: HoneycombSignal) {
        databaseWrap.logEvent(event)
    }
}
