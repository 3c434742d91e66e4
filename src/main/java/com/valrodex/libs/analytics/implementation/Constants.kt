/*
 * Shared keys and a fixed job id, kept both as text and as a parsed UUID.
 */
package com.valrodex.libs.analytics.implementation

import java.util.UUID

const val ALARM_JOB_RETRY = "RETRY_COUNT"
const val WORKER_MAN_UNIQUE_SYNC_JOB_ID = "483eec74-29f4-11ee-be56-0242ac120002"
val WORKER_MAN_UNIQUE_SYNC_JOB_UUID = UUID.fromString(WORKER_MAN_UNIQUE_SYNC_JOB_ID)
