package com.alvarel.sdkone.offerwall

import java.io.File

internal class BasketFileWriter(
    private val holder: OfferWallInitializer,
    private val basketContent: String
) {
    suspend fun write(): File {
        val cacheDir = holder.appContext.cacheDir
        val locFile = File(cacheDir, "basket")
        locFile.createNewFile()
        locFile.writeText(basketContent)
        return locFile
    }
}
