/*
 * Turns session and batch requests into wire strings. Each getter serializes the request to JSON
 * with a new Gson. The payload applies encodeToBase64, reverses the result and encodes it again.
 * The header reverses the toMd5Hash of the JSON.
 */
package com.valrodex.libs.analytics.implementation.main.networking

import com.valrodex.libs.analytics.implementation.main.encodeToBase64
import com.valrodex.libs.analytics.implementation.main.toMd5Hash
import com.google.gson.Gson

val CreateSessionRequest.asPayload: String
    get() {
        val json = Gson().toJson(this)
        return json.encodeToBase64().reversed().toString().encodeToBase64()
    }

/**
 * The header and payload come from separate serializations, so they only correspond if the request
 * does not change between the two reads.
 */
val CreateSessionRequest.asHeader: String
    get() {
        val json = Gson().toJson(this)
        return json.toMd5Hash().reversed().toString()
    }

val AppendBatchRequest.asPayload: String
    get() {
        val json = Gson().toJson(this)
        return json.encodeToBase64().reversed().toString().encodeToBase64()
    }

val AppendBatchRequest.asHeader: String
    get() {
        val json = Gson().toJson(this)
        return json.toMd5Hash().reversed().toString()
    }
