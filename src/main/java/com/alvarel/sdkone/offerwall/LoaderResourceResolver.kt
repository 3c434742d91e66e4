/*
 * Turns image URLs into WebResourceResponse objects backed by bitmaps. The URL's extension picks
 * the encoding and mime type, two fixed loader paths map to in-app bitmaps with drawable
 * fallbacks, and any other image URL is loaded through BitmapUtils and re-encoded; URLs without a
 * known image extension yield null.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceResponse
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap

internal class LoaderResourceResolver(val context: Context) {
    fun resolveResponse(url: String): WebResourceResponse? {
        // Checks run in order and match anywhere in the URL, ignoring case: "a.png?x.jpg" is JPEG
        // because the jpg test comes first; a URL with none of the extensions returns null.
        val format = when {
            url.contains(".jpg", true) ||
                    url.contains(".jpeg", true)
            -> Bitmap.CompressFormat.JPEG
            url.contains(".png", true) ->
                Bitmap.CompressFormat.PNG
            url.contains(".webp", true) -> {
                // WEBP_LOSSLESS exists only from API 30 (R); older devices use the plain WEBP
                // format.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    Bitmap.CompressFormat.WEBP_LOSSLESS
                else
                    Bitmap.CompressFormat.WEBP
            }
            else -> return null
        }
        // Only the WebP variant valid for the running API level maps to a mime type.
        val mimeType = when (format) {
            Bitmap.CompressFormat.JPEG -> "image/jpg"
            Bitmap.CompressFormat.PNG -> "image/png"
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    when (format) {
                        Bitmap.CompressFormat.WEBP_LOSSLESS,
                        Bitmap.CompressFormat.WEBP_LOSSY
                        -> "image/webp"
                        else -> null
                    }
                } else {
                    when (format) {
                        Bitmap.CompressFormat.WEBP -> "image/webp"
                        else -> null
                    }
                }
            }
        } ?: return null
        if (url.contains("/loader-bg.png")) {
            val bgDrawable = AppCompatResources.getDrawable(context, R.drawable.default_bg)
            val bgBitmap = bgDrawable?.toBitmap()
            val bitmap = OfferWallBitmaps.loaderBitmap ?: bgBitmap
            return WebResourceResponse(mimeType, "UTF-8", BitmapUtils.bitmapToStream(bitmap, format))
        }
       else if (url.contains("/loader-icon.png")) {
            val defaultIcon = AppCompatResources.getDrawable(context,context.applicationInfo.icon)
            val iconBitmap = defaultIcon?.toBitmap()
            val bitmap = OfferWallBitmaps.backgroundBitmap ?: iconBitmap
            return WebResourceResponse(mimeType, "UTF-8", BitmapUtils.bitmapToStream(bitmap, format))
        } else {
            // Returns null when BitmapUtils cannot produce a bitmap for the URL.
            val bitmap = BitmapUtils.loadBitmap(context, url) ?: return null
            return WebResourceResponse(mimeType, "UTF-8", BitmapUtils.bitmapToStream(bitmap, format))
        }
    }
}
