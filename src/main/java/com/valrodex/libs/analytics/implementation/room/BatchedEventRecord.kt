package com.valrodex.libs.analytics.implementation.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters

@Entity(tableName = "batched_event")
@TypeConverters(BatchedEventRecord.StatusConvertor::class)
data class BatchedEventRecord(
    val payload: String,
    val status: Status = Status.CREATED,
    @ColumnInfo(name = "created_at")
    val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "last_update_timestamp")
    val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "retry_count")
    val retryCount: Int = 0,
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0
) {
    /**
     * Statuses are stored as ordinals, so reordering the enum changes the meaning of stored rows
     * and of the 0 and 1 in BatchedEventDao queries.
     */
    class StatusConvertor {
        @TypeConverter
        fun toStatus(value: Int) = Status.values()[value]

        @TypeConverter
        fun fromStatus(status: Status) = status.ordinal
    }

    enum class Status {
        CREATED,
        // needs retry soon as there's an error
        FAILED,
        // used after the record has been read when trying to deliver to server.
        // After it becomes CLAIMED, only the assigned worker can update this record
        // until this record is delivered. Once delivered, this record will be deleted
        CLAIMED,
    }
}
