/*
 * Checks the Unity plugin's callbacks against the offer-wall server and collector test setups.
 * Callbacks are recorded as text in calls, and each step waits until one arrives, then takes it
 * from the front. The test goes through a rejected key, a good init with a background image, a
 * reward claimed through the page's bridge, and a show after dispose.
 */
package com.alvarel.offerwallplugin

import android.app.Activity
import android.graphics.Bitmap
import com.alvarel.sdkone.offerwall.OfferWallJsBridge
import com.alvarel.sdkone.offerwall.R
import com.alvarel.sdkone.offerwall.TestOfferWallServer
import com.alvarel.sdkone.offerwall.ui.OfferWallActivity
import com.valrodex.libs.analytics.TestCollector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OfferWallUnityTest {
    /**
     * Taking entries with removeAt(0) keeps each assertion on the newest step.
     */
    private val calls = mutableListOf<String>()
    private val unity = object : OfferWallListener {
        override fun onInitSuccess() { calls.add("onInitSuccess") }
        override fun onInitFailed(message: String) { calls.add("onInitFailed $message") }
        override fun onOfferWallShowed() { calls.add("onOfferWallShowed") }
        override fun onRewardClaimed(amount: String, currency: String) { calls.add("onRewardClaimed $amount $currency") }
        override fun onOfferWallClosed() { calls.add("onOfferWallClosed") }
        override fun onFailed(message: String) { calls.add("onFailed $message") }
    }

    @Test
    fun unityInitsShowsAndGetsTheRewardAsText() {
        TestOfferWallServer()
        TestCollector.startApp()
        val player = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plugin = OfferWallUnity(player, unity)
        val bg = File(RuntimeEnvironment.getApplication().cacheDir, "bg.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        plugin.InitOfferWall("bad-key", "player-1", "", false, false)
        // assertTrue fails the test if await gives up before any callback is recorded.
        assertTrue(TestCollector.await { calls.isNotEmpty() })
        // The message is InitError's data-class text, so the plugin forwards the error's toString.
        assertEquals("onInitFailed InitError(message=App key provided is invalid.)", calls.removeAt(0))

        plugin.InitOfferWall("good-key", "player-1", bg.path, true, true)
        assertTrue(TestCollector.await { calls.isNotEmpty() })
        assertEquals("onInitSuccess", calls.removeAt(0))

        plugin.ShowOfferWall()
        val wall = Robolectric.buildActivity(OfferWallActivity::class.java, shadowOf(player).nextStartedActivity).setup().get()
        val page = shadowOf(wall.findViewById<android.webkit.WebView>(R.id.webView)).getJavascriptInterface("Android") as OfferWallJsBridge
        page.rewardClaimed(5f, "coins", "t1")
        assertTrue(TestCollector.await { calls.isNotEmpty() })
        // The whole list is compared, so the reward must be the only callback; 5f reaches Unity as
        // "5.0".
        assertEquals(listOf("onRewardClaimed 5.0 coins"), calls)

        plugin.DisposeOfferWall()
        plugin.ShowOfferWall()
        // Show after dispose reports onFailed, read from the last entry.
        assertEquals("onFailed Offer Wall SDK must be initialized before the offer wall can be launched.", calls.last())
    }
}
