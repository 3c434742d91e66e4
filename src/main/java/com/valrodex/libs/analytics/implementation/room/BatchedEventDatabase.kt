/*
 * Room database holding BatchedEventRecord rows, reached through eventDao. getInstance reads the
 * volatile field first and rechecks it under the companion's lock, so concurrent first calls build
 * a single instance, always on the application context.
 */
package com.valrodex.libs.analytics.implementation.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The store of event batches waiting for delivery; one database per process.
 */
@Database(entities = [BatchedEventRecord::class], version = 1, exportSchema = false)
abstract class BatchedEventDatabase : RoomDatabase() {
    abstract fun eventDao(): BatchedEventDao

    companion object {
        @Volatile
        private var instance: BatchedEventDatabase? = null

        fun getInstance(context: Context): BatchedEventDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                context.applicationContext, BatchedEventDatabase::class.java, "batched_event_db"
            ).build().also { instance = it }
        }
    }
}
