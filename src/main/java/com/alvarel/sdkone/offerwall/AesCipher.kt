/*
 * Turns a UTF-8 string into an AES key, encrypts bytes with AES/CFB under a fresh random 16-byte
 * IV, and encodes bytes as URL-safe Base64 text. encrypt returns the IV followed by the
 * ciphertext, so a reader must split off the first 16 bytes to decrypt.
 */
package com.alvarel.sdkone.offerwall

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCipher {
    fun encodeToBase64(bytes: ByteArray?): String {
        return Base64.encode(bytes, Base64.URL_SAFE).decodeToString()
    }

    /**
     * Cipher.init rejects the key unless its UTF-8 form is 16, 24 or 32 bytes long.
     */
    fun toAesKey(key: String): SecretKeySpec {
        val keyBytes: ByteArray = key.toByteArray(Charsets.UTF_8)
        return SecretKeySpec(keyBytes, "AES")
    }

    fun encrypt(key: SecretKeySpec, textToEncrypt: ByteArray): ByteArray {
        // generate random
        val random = SecureRandom()
        // generate iv for 16 bytes
        val iv = ByteArray(16)
        random.nextBytes(iv)
        val ivParameterSpec = IvParameterSpec(iv)

        val cipher = Cipher.getInstance("AES/CFB/NoPadding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            key,
            ivParameterSpec
        )
        // CFB with NoPadding keeps the length, so a 10-byte input gives 10 ciphertext bytes and a
        // 26-byte result.
        val cipherText = cipher.doFinal(textToEncrypt)

        // prepend the IV to the encrypted data
        val ivAndCipherText = ByteArray(iv.size + cipherText.size)
        System.arraycopy(iv, 0, ivAndCipherText, 0, iv.size)
        System.arraycopy(cipherText, 0, ivAndCipherText, iv.size, cipherText.size)

        return ivAndCipherText
    }
}
