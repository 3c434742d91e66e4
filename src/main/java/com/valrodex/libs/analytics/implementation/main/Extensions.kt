/*
 * String helpers for Base64 text and MD5 hex digests, plus a conversion from a Bundle to a Map
 * that skips keys whose values are null.
 */
package com.valrodex.libs.analytics.implementation.main

import android.os.Bundle
import android.util.Base64
import java.math.BigInteger
import java.security.MessageDigest

fun String.encodeToBase64(): String {
    return Base64.encode(
        toByteArray(),
        Base64.NO_WRAP
    ).decodeToString()
}

fun String.toMd5Hash(): String {
    val md5 = MessageDigest.getInstance("MD5")
    val byteData: ByteArray = md5.digest(toByteArray())
    // BigInteger drops leading zero bytes, so padStart restores the fixed 32 hex digits of a
    // 16-byte digest.
    return BigInteger(1, byteData).toString(16).padStart(32, '0')
}

val Bundle.toMap: Map<String, Any>
    get() {
        val map = mutableMapOf<String, Any>()
        keySet().forEach { key ->
            get(key)?.let { map[key] = it }
        }
        return map
    }
