/*
 * Encrypts a request body with a key derived from a user ID. The ID is wrapped and hashed three
 * times with MD5 into a hex string, which AES.generateAESKey turns into a key for AES.encrypt. The
 * encoded result has its newlines stripped. Helpers also hex-encode bytes and write text to a file
 * named basket in the app's files directory.
 */
package com.example.encrypt

import android.content.Context
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EncryptionUtils {

    @Throws(Exception::class)
    fun <T> encryptBody(id: String, body: String): String? {
        val bodyJsonByteArray = body.toByteArray()
        val basketKey: String = generateUserKey(id)
        // toMd5 returns an empty string only when hashing throws, so an empty key means the
        // derivation failed.
        if (basketKey.isEmpty()) {
            return null // Abort if key generation failed
        }
        val encBasketAES = AES.generateAESKey(basketKey)
        val apiBodyEncrypted: ByteArray = AES.encrypt(encBasketAES, bodyJsonByteArray)

        return  AES.encodeEncryptedText(apiBodyEncrypted).replace("\n", "")
    }

    /**
     * Derives the user's key by hashing the decorated [offerWallUserId] three times with MD5.
     */
    private fun generateUserKey(offerWallUserId: String): String {
        // For the ID abc, the string hashed first is #abc_3_abc#. Each round yields 32 lowercase
        // hex characters.
        return "#${offerWallUserId}_${offerWallUserId.length}_${offerWallUserId}#"
            .toMd5()
            .toMd5()
            .toMd5()
    }

    fun String.toMd5(): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(toByteArray())
            val sb = StringBuilder()
            for (i in digest.indices) {
                var hexString = Integer.toHexString(0xFF and digest[i].toInt())
                // Pads single-digit bytes, so 0x0a becomes 0a and every byte gives exactly two
                // characters.
                while (hexString.length < 2) hexString = "0$hexString"
                sb.append(hexString)
            }
            sb.toString()
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    private suspend fun writeBasketData(
        context: Context,
        data: String
    ): File {

        return withContext(Dispatchers.IO) {
            val basketFile = File(context.filesDir, "basket")

            // If the file already exists, createNewFile leaves it in place, and writeText then
            // replaces its contents.
            basketFile.createNewFile()
            basketFile.writeText(data)
            basketFile
        }
    }

    @Throws(IOException::class)
    fun ByteArray.toHexString() = joinToString("") { "%02x".format(it) }
}
