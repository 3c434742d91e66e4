/*
 * Downloads an image into a Bitmap through Glide and turns a Bitmap into an in-memory input stream
 * of its compressed bytes.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

internal object BitmapUtils {
    fun loadBitmap(
        context: Context,
        url: String
    ): Bitmap? {
        // Blocks the caller until Glide finishes, so run it off the main thread; any failure
        // yields null.
        return try {
            Glide.with(context)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .load(url)
                .submit()
                .get()
        } catch (_: Exception) {
            null
        }
    }

    fun bitmapToStream(bitmap: Bitmap?, compressFormat: Bitmap.CompressFormat): ByteArrayInputStream {
        val stream = ByteArrayOutputStream()
        // A null bitmap leaves the stream empty, giving a zero-length input stream.
        bitmap?.compress(compressFormat, 100, stream)
        val byteArray: ByteArray = stream.toByteArray()
        return ByteArrayInputStream(byteArray)
    }
}
