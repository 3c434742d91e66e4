/*
 * Drives the offer-wall Unity plugin on Robolectric in the order a game calls it, with a plain
 * activity as the player activity and each plugin callback printed. It calls ShowOfferWall before
 * init, inits with an unknown key and then a working one with a background image, shows the wall
 * and plays the page through the screen's "Android" bridge, then disposes and calls show and init
 * again. Between calls runLooper lets the main looper run posted work for a fixed real time.
 */
import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import androidx.startup.InitializationProvider
import com.alvarel.offerwallplugin.OfferWallListener
import com.alvarel.offerwallplugin.OfferWallUnity
import com.alvarel.sdkone.offerwall.OfferWallJsBridge
import com.alvarel.sdkone.offerwall.R
import com.alvarel.sdkone.offerwall.ui.OfferWallActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/**
 * Unity's part, on Robolectric: a plain activity stands for the player activity, and the calls come as
 * the game makes them. The page's part is played through the started screen's "Android" object.
 * Start the offer-wall server stand-in and the collector first (see the README).
 */
@RunWith(RobolectricTestRunner::class)
class UnityExample {
    /**
     * Prints each callback; the reward arrives as amount and currency text, not a Reward object.
     */
    private val unityListener = object : OfferWallListener {
        override fun onInitSuccess() = println("Unity: onInitSuccess")
        override fun onInitFailed(message: String) = println("Unity: onInitFailed($message)")
        override fun onOfferWallShowed() = println("Unity: onOfferWallShowed")
        override fun onRewardClaimed(amount: String, currency: String) = println("Unity: onRewardClaimed(\"$amount\", \"$currency\")")
        override fun onOfferWallClosed() = println("Unity: onOfferWallClosed")
        override fun onFailed(message: String) = println("Unity: onFailed($message)")
    }

    @Test
    fun run() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alvarel.sdkone.offerwall.androidx-startup")
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // Sends android.util.Log output to the console, so the SDK's own log lines appear among
        // the prints.
        ShadowLog.stream = System.out
        val player = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plugin = OfferWallUnity(player, unityListener)
        // Writes a 64 by 64 PNG into the cache dir; its path is the third argument of the second
        // InitOfferWall.
        val background = File(app.cacheDir, "offerwall-bg.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        // Shown before any init, so this prints how the plugin answers an early show.
        plugin.ShowOfferWall()
        plugin.InitOfferWall("unknown-key", "player-1", "", false, false)
        runLooper(3_000)
        // Each init gets 3 s of looper time, since the result is posted back rather than returned.
        plugin.InitOfferWall("demo-key", "player-1", background.path, false, true)
        runLooper(3_000)

        plugin.ShowOfferWall()
        // The Intent the plugin started on the player activity builds the offer-wall screen.
        val wall = Robolectric.buildActivity(OfferWallActivity::class.java, shadowOf(player).nextStartedActivity).setup().get()
        val page = shadowOf(wall.findViewById<WebView>(R.id.webView)).getJavascriptInterface("Android") as OfferWallJsBridge
        page.offerWallShowed()
        runLooper(300)
        page.rewardClaimed(5f, "coins", "t1")
        runLooper(300)
        page.closeOfferWall()
        runLooper(300)

        // After dispose, the show and a fresh init show how the plugin behaves once torn down.
        plugin.DisposeOfferWall()
        plugin.ShowOfferWall()
        plugin.InitOfferWall("demo-key", "player-1", "", false, false)
        runLooper(3_000)
    }

    /** Lets the main looper run the posted work for the given real time. */
    private fun runLooper(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }
}
