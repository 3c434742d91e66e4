/*
 * Hex digests and the body signature: buildSignature derives an AES key from an id through chained
 * MD5 digests and returns the Base64 cipher text.
 */
package com.alvarel.sdkone.offerwall

import java.math.BigInteger
import java.security.MessageDigest

/**
 * Each byte is padded to two digits, so the result is always 32 lowercase characters.
 */
private fun md5Hex(s: String): String {
    val md = MessageDigest.getInstance("MD5")
    md.update(s.toByteArray())
    val digest = md.digest()
    val sb = StringBuilder()
    for (b in digest) {
        var hex = Integer.toHexString(b.toInt() and 0xFF)
        while (hex.length < 2) {
            hex = "0$hex"
        }
        sb.append(hex)
    }
    return sb.toString()
}

fun bytesToHex(bytes: ByteArray): String {
    return bytes.joinToString("") { "%02x".format(it) }
}

/**
 * BigInteger drops leading zeros; padStart restores 64 digits.
 */
fun sha256Hex(input: String): String {
    return MessageDigest.getInstance("SHA-256")
        .digest(input.toByteArray())
        .let { BigInteger(1, it).toString(16).padStart(64, '0') }
}

fun buildSignature(id: String, body: String): String? {
    // For id "ab" the hashed text is "#ab_2_ab#".
    val firstHash = md5Hex("#" + id + "_" + id.length + "_" + id + "#")
    val secondHash = md5Hex(firstHash)
    val secret = md5Hex(secondHash).ifEmpty { return null }

    val dataBytes = body.toByteArray()

    val encrypted = AesCipher.encrypt(
        key = AesCipher.toAesKey(secret),
        textToEncrypt = dataBytes
    )
    return AesCipher.encodeToBase64(encrypted).replace("\n", "")
}
