package com.valrodex.libs.analytics.implementation.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BatchedEventDao {
    /*
    this function queries and return the oldest batched event which is:
    - either described to be CREATED or FAILED (stored as their ordinals 0 and 1),
    - have last update at before the passed in timestamp
    - and have not retried too many times
    After reading, the worker should immediate claim this batched event in order not to
    be returned twice
    */
    @Query(
        "SELECT * FROM batched_event WHERE status IN (0, 1) " +
                "AND last_update_timestamp < :currentTime AND retry_count < 10 ORDER BY last_update_timestamp ASC LIMIT 1"
    )
    /**
     * The retry limit of 10 must match the one passed to cleanUpOldRecords. Returns null when no
     * row qualifies.
     */
    suspend fun nextBatchEvent(currentTime: Long = System.currentTimeMillis()): BatchedEventRecord?

    @Delete
    suspend fun deleteBatch(record: BatchedEventRecord)

    /**
     * New records have id 0 and get a generated id. A record with an existing id replaces that
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(record: BatchedEventRecord)

    /**
     * Status is the enum ordinal. Refreshing the timestamp also moves the row to the back of
     * nextBatchEvent's order.
     */
    @Query("UPDATE batched_event SET status = :status, last_update_timestamp = :updateTime WHERE id = :recordId")
    suspend fun updateRecordStatus(recordId: Int, status: Int, updateTime: Long = System.currentTimeMillis())

    @Query("UPDATE batched_event SET retry_count = retry_count + 1, last_update_timestamp = :currentTime WHERE id = :id")
    suspend fun incrementRetryCount(id: Int, currentTime: Long = System.currentTimeMillis())

    /**
     * Deletes rows in any status, CLAIMED included.
     */
    @Query("Delete FROM batched_event WHERE retry_count >= :maxRetryCount OR last_update_timestamp <:before")
    suspend fun cleanUpOldRecords(before:Long, maxRetryCount:Int)
}
