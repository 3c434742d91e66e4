/*
 * Covers three screen-side rules. LoaderResourceResolver picks a MIME type from a loader URL.
 * Config and tracking data come back equal after a Parcel round trip. An event posted to the
 * shared publisher reaches only the listener of the latest launch, and only once.
 */
package com.alvarel.sdkone.offerwall

import android.os.Parcel
import com.alvarel.sdkone.offerwall.models.InstalledPackageModel
import com.alvarel.sdkone.offerwall.models.OfferWallConfigData
import com.alvarel.sdkone.offerwall.models.OfferWallEvents
import com.alvarel.sdkone.offerwall.models.Orientation
import com.alvarel.sdkone.offerwall.models.TrackingData
import com.alvarel.sdkone.offerwall.network.models.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScreenRulesTest {

    @Test
    fun loaderFormatAndMimeFollowTheUrl() {
        val resolver = LoaderResourceResolver(RuntimeEnvironment.getApplication())
        // Here the query's .jpeg suffix wins over the path's .png and gives image/jpg, while a URL
        // with no extension resolves to null.
        assertEquals("image/jpg", resolver.resolveResponse("https://cdn.example/loader-bg.png?as=.jpeg")!!.mimeType)
        assertEquals("image/png", resolver.resolveResponse("https://cdn.example/loader-icon.png")!!.mimeType)
        assertNull(resolver.resolveResponse("https://cdn.example/loader-bg"))
    }

    @Test
    fun configDataAndTrackingDataSurviveAParcel() {
        val tracking = TrackingData(deviceModel = "m", androidId = "a", uniqueId = null,
            currentInstalledApps = arrayListOf(InstalledPackageModel("com.x", 42L)))
        val config = OfferWallConfigData("https://wall", "key", "profile", AppConfig("i", "coins", "c"), tracking,
            isFullscreen = true, isDebugEnabled = false, orientation = Orientation.LANDSCAPE)
        val parcel = Parcel.obtain()
        config.writeToParcel(parcel, 0)
        // Reading must start at the beginning of the parcel, where writeToParcel began writing.
        parcel.setDataPosition(0)
        assertEquals(config, OfferWallConfigData.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun eachEventReachesTheCurrentListenerOnce() {
        val host = ScreenHost()
        host.launch()
        OfferWallManager.OfferWallEventPublisher.postEvent(OfferWallEvents.Showed)
        host.run(100)
        // Launching again with the same listener must not leave two subscriptions, so Closed is
        // expected once, not twice.
        host.launch()
        host.run(100)
        OfferWallManager.OfferWallEventPublisher.postEvent(OfferWallEvents.Closed)
        host.run(100)
        assertEquals(listOf("showed", "closed"), host.events)
    }
}
