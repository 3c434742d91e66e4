/*
 * Gson body pairing a job id with a string payload.
 */
package com.valrodex.libs.analytics.implementation.main.networking

import com.google.gson.annotations.SerializedName

data class AppendBatchRequest(
    @SerializedName("job_id") val jobId: String,
    @SerializedName("payload") val payload: String
)
