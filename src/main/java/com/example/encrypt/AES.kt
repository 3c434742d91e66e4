/*
 * Encrypts and decrypts byte arrays with AES in CFB mode, and turns the result into URL-safe
 * Base64 text and back. Each ciphertext starts with a fresh random 16-byte IV. A caller builds a
 * key with generateAESKey, then runs encrypt followed by encodeEncryptedText. To reverse it, the
 * caller runs decodeDecryptedText and then decrypt with the same key. main performs that round
 * trip once and prints each stage.
 */
package com.example.encrypt

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AES {

    /**
     * The string's UTF-8 bytes become the raw key, so they must be 16, 24 or 32 bytes long, or
     * cipher init in encrypt and decrypt throws.
     */
    fun generateAESKey(key: String): SecretKey {
        val keyBytes = key.toByteArray()
        return SecretKeySpec(keyBytes, "AES")
    }

    /**
     * CFB with NoPadding keeps the ciphertext as long as the input, so the result is 16 plus the
     * input length, e.g. 26 bytes for a 10-byte input.
     */
    fun encrypt(key: SecretKey, textToEncrypt: ByteArray): ByteArray {
        val secureRandom = SecureRandom()
        val iv = ByteArray(16)
        secureRandom.nextBytes(iv)

        val ivSpec = IvParameterSpec(iv)
        val cipher: Cipher = Cipher.getInstance("AES/CFB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec)

        val encryptedText: ByteArray = cipher.doFinal(textToEncrypt)
        // Combine IV and encrypted text
        val combinedArray = ByteArray(iv.size + encryptedText.size)
        System.arraycopy(iv, 0, combinedArray, 0, iv.size)
        System.arraycopy(encryptedText, 0, combinedArray, iv.size, encryptedText.size)
        return combinedArray

    }

    /**
     * The first 16 bytes must be the IV that encrypt prepended. Input shorter than 16 bytes gives
     * a negative array size and throws, and exactly 16 bytes decrypts to an empty array.
     */
    fun decrypt(key: SecretKey, textToDecrypt: ByteArray): ByteArray {
        val iv = ByteArray(16)
        val encryptedText = ByteArray(textToDecrypt.size - 16)
        System.arraycopy(textToDecrypt, 0, iv, 0, 16)
        System.arraycopy(textToDecrypt, 16, encryptedText, 0, encryptedText.size)

        val cipher: Cipher = Cipher.getInstance("AES/CFB/NoPadding")
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
        return cipher.doFinal(encryptedText)
    }

    /**
     * URL_SAFE swaps + and / for - and _ but keeps padding and line breaks, and
     * decodeDecryptedText accepts both back.
     */
    fun encodeEncryptedText(encryptedText: ByteArray?): String {
        return Base64.encode(encryptedText, Base64.URL_SAFE).decodeToString()
    }

    fun decodeDecryptedText(encodedEncryptedText: String?): ByteArray? {
        return Base64.decode(encodedEncryptedText, Base64.URL_SAFE)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val plainText = "BuildConfig.APPLICATION_ID"
        val plainTextAsByteArray: ByteArray = plainText.toByteArray()
        // The key is the toMd5 result of the same literal, and an empty result stops the round
        // trip before any key is built.
        val key: String = with(EncryptionUtils) { "BuildConfig.APPLICATION_ID".toMd5() }
        if (key.isEmpty()) return
        val encryptionKey: SecretKey = AES.generateAESKey(key)

        val encryptedText = encrypt(encryptionKey, plainTextAsByteArray)
        val encodedEncryptedText = encodeEncryptedText(encryptedText)
        val decodeDecryptedText = decodeDecryptedText(encodedEncryptedText)

        // Printing a ByteArray shows its type and identity hash rather than its bytes, so only the
        // encoded string and decryptedMessage are readable.
        println("TESTING encryptedText: $encryptedText")
        println("TESTING encodedEncryptedText: $encodedEncryptedText")
        println("TESTING decodeDecryptedText: $decodeDecryptedText")
        if (decodeDecryptedText == null) return
        val decryptedText = decrypt(encryptionKey, decodeDecryptedText)
        println("TESTING decryptedText: $decryptedText")
        val decryptedMessage = decryptedText.decodeToString()
        println("TESTING encryptedText: $encryptedText")
        println("TESTING decryptedMessage: $decryptedMessage")

    }
}
