/*
 * Checks AES in two ways: the round trip that AES.main prints, and that the output of
 * EncryptionUtils.encryptBody decrypts under the key rebuilt from the id.
 */
package com.example.encrypt

import com.example.encrypt.EncryptionUtils.toMd5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class EncryptionTest {

    @Test
    fun mainRoundTripGivesTheMessageBack() {
        val out = ByteArrayOutputStream()
        val original = System.out
        // Captures the printed output; the finally restores System.out even when main throws.
        System.setOut(PrintStream(out, true))
        try {
            AES.main(emptyArray())
        } finally {
            System.setOut(original)
        }
        assertTrue(out.toString().contains("TESTING decryptedMessage: BuildConfig.APPLICATION_ID\n"))
    }

    @Test
    fun encryptBodyDecryptsUnderTheKeyDerivedFromTheId() {
        val id = "user-42"
        val body = """{"offer_id":7,"reward_id":3}"""
        val text = EncryptionUtils.encryptBody<Unit>(id, body)!!

        // For user-42, whose length is 7, the key text is #user-42_7_user-42#, MD5-hashed three
        // times.
        val key = "#${id}_${id.length}_$id#".toMd5().toMd5().toMd5()
        val plain = AES.decrypt(AES.generateAESKey(key), AES.decodeDecryptedText(text)!!)
        assertEquals(body, plain.decodeToString())
    }
}
