/*
 * Stores the basket text in a file named basket in the app cache directory, replacing whatever an
 * earlier call wrote there.
 */
package com.alvarel.sdkone.offerwall

import java.io.File

internal class BasketFileWriter(
    private val initializer: OfferWallInitializer,
    private val basketContent: String
) {
    suspend fun write(): File {
        val cacheDir = initializer.appContext.cacheDir
        val locFile = File(cacheDir, "basket")
        locFile.createNewFile()
        locFile.writeText(basketContent)
        return locFile
    }
}
