/*
 * Wraps a stored record as a BatchedEventJob that is bound to the given DAO and to
 * NetworkRepositoryImpl.INSTANCE.
 */
@file:JvmName("BatchedEventRecordKt")

package com.valrodex.libs.analytics.implementation.room

import com.valrodex.libs.analytics.implementation.main.NetworkRepositoryImpl
import com.valrodex.libs.analytics.implementation.scheduled_reader.BatchedEventJob
import com.valrodex.libs.analytics.implementation.scheduled_reader.worker.Job

fun BatchedEventRecord.toJob(dao: BatchedEventDao): Job {
    return BatchedEventJob(this, dao, NetworkRepositoryImpl.INSTANCE)
}
