/*
 * Drives the offer-wall SDK end to end on Robolectric as a host app would, printing each listener
 * callback and each value the SDK hands the page. The run goes in order: config validation, a
 * launch before any init, three inits, a real launch, the page's bridge calls, then destroy and a
 * launch after it. Robolectric's WebView has no engine, so the example calls onPageFinished
 * itself, answers the SDK's evaluated script and fetches the registered "Android" bridge to call
 * it as the page would. waitUntil moves the main looper in step with real time, so the SDK's
 * posted work and the loader's frames run while the example waits.
 */
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import androidx.startup.InitializationProvider
import com.alvarel.sdkone.offerwall.OfferWall
import com.alvarel.sdkone.offerwall.OfferWallConfig
import com.alvarel.sdkone.offerwall.OfferWallJsBridge
import com.alvarel.sdkone.offerwall.R
import com.alvarel.sdkone.offerwall.models.OfferWallInitListener
import com.alvarel.sdkone.offerwall.models.OfferWallListener
import com.alvarel.sdkone.offerwall.models.Reward
import com.alvarel.sdkone.offerwall.models.errors.InitError
import com.alvarel.sdkone.offerwall.models.errors.MissingConfigException
import com.alvarel.sdkone.offerwall.ui.OfferWallActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.device.GservicesProvider
import stubs.device.ShadowAdvertisingIdClient
import stubs.device.ShadowAppSet
import stubs.device.ShadowMediaDrm
import java.time.Duration

/**
 * The host app's part, on Robolectric: config, init, launch and destroy. Where Robolectric has no
 * web engine, the example plays the engine (page finished, frames drawn) and the page (its calls to
 * the "Android" object). Start the offer-wall server stand-in and the collector first (see the README).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdvertisingIdClient::class, ShadowAppSet::class, ShadowMediaDrm::class],
    instrumentedPackages = ["com.google.android.gms.ads.identifier", "com.google.android.gms.appset"])
class OfferWallExample {
    /**
     * Set by both init callbacks, so init() stops waiting on success and on failure alike; init()
     * clears it before each call.
     */
    private var initDone = false
    /**
     * The view waitUntil draws each pass; null until the offer-wall screen exists, so earlier
     * waits draw nothing.
     */
    private var screen: View? = null

    private val initListener = object : OfferWallInitListener {
        override fun onInitSuccess() {
            println("onInitSuccess")
            initDone = true
        }

        override fun onInitFailed(error: InitError) {
            println("onInitFailed: ${error.message}")
            initDone = true
        }
    }

    /**
     * Prints each callback, so the output shows which calls each step triggers.
     */
    private val listener = object : OfferWallListener {
        override fun onOfferWallShowed() = println("onOfferWallShowed")
        override fun onRewardClaimed(reward: Reward) = println("onRewardClaimed: $reward")
        override fun onOfferWallClosed() = println("onOfferWallClosed")
        override fun onFailed(message: String) = println("onFailed: $message")
    }

    @Test
    fun run() {
        // What Android does at app start, and the device: its ANDROID_ID, GSF provider, advertising, App Set and DRM ids.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alvarel.sdkone.offerwall.androidx-startup")
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Robolectric.setupContentProvider(GservicesProvider::class.java, GservicesProvider.AUTHORITY)
        // A started plain activity serves as the host that launch starts the offer-wall screen
        // from.
        val hostActivity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // An empty app key makes build() throw MissingConfigException, which the example prints
        // instead of failing.
        try {
            OfferWallConfig.Builder(app, "").build()
        } catch (e: MissingConfigException) {
            println("build() with an empty key: ${e.message}")
        }
        OfferWall.debugEnabled = true
        println("debugEnabled = ${OfferWall.debugEnabled}")
        // Called before any init, so it prints what the listener receives for a launch of an
        // uninitialised SDK.
        OfferWall.launch(hostActivity, listener)

        // The unknown key ends in onInitFailed, the first demo-key init in onInitSuccess, and the
        // repeat shows how a second init with the same config is answered.
        init(OfferWallConfig.Builder(app, "unknown-key").setUniqueId("player-1").build())
        init(OfferWallConfig.Builder(app, "demo-key").setUniqueId("player-1").build())
        init(OfferWallConfig.Builder(app, "demo-key").setUniqueId("player-1").build())

        // The launch: Robolectric starts the activity the SDK asked for.
        OfferWall.launch(hostActivity, listener)
        // nextStartedActivity is the Intent the SDK passed to startActivity, so the built screen
        // gets the SDK's extras.
        val wall = Robolectric.buildActivity(OfferWallActivity::class.java, shadowOf(hostActivity).nextStartedActivity).setup().get()
        val webView = wall.findViewById<WebView>(R.id.webView)
        val engine = shadowOf(webView)
        // Drawing the loader from here on lets its frames advance while waitUntil runs the looper.
        screen = wall.loader
        println("page loading: ${engine.lastLoadedUrl}")

        // The engine reports the page finished; frames are drawn until the loader has played out.
        engine.webViewClient.onPageFinished(webView, engine.lastLoadedUrl)
        // Waits up to 10 s for the loader to hide; the SDK hides it only after onPageFinished
        // above.
        waitUntil(10_000) { wall.loader.visibility == View.GONE }
        println("loader gone, page shown: ${webView.visibility == View.VISIBLE}; the SDK asks: ${engine.lastEvaluatedJavascript}")
        // Feeds "false" to the callback of the SDK's last evaluateJavascript, as the page's result
        // would come back; a null callback is skipped.
        engine.lastEvaluatedJavascriptCallback?.onReceiveValue("false")

        // The page's script calls the "Android" object.
        val page = engine.getJavascriptInterface("Android") as OfferWallJsBridge
        println("page reads: key=${page.getAppKey()} profile=${page.getProfileId()} currency=${page.getCurrencyName()} sdk=${page.getSDKV()} tracking=${page.getTrackingData()}")
        page.offerWallShowed()
        // Gives the main looper 300 ms so the posted showed event reaches the listener before the
        // next call.
        waitUntil(300) { false }
        page.rewardClaimed(5f, "coins", "t1")
        waitUntil(300) { false }
        // The package name in the offer JSON is the one the broadcast below announces, so the
        // install can be matched to this offer.
        page.startOffer("""{"offer":{"offer_id":12,"android_package_name":"com.example.offer"}}""", "https://offers.example/12")
        // The browser intent is started from the application context, so it shows up on the
        // application's shadow, not the host activity's.
        println("browser opened: ${shadowOf(app).nextStartedActivity?.dataString}")
        // Announces the offer's package as installed, the event a waiting offer listens for.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.offer")))
        waitUntil(300) { false }
        println("the SDK tells the page: ${engine.lastEvaluatedJavascript}")
        println("signed for the page: ${page.encrypt("player-1", 12, 3, "com.example.offer")}")
        page.logEvent("page_event", """{"step":"done"}""")
        page.closeOfferWall()
        waitUntil(300) { false }

        // After destroy, the second launch prints how the SDK answers a launch without a live
        // init.
        OfferWall.destroy()
        OfferWall.launch(hostActivity, listener)
        // Lets the analytics batches reach the collector.
        waitUntil(5_000) { false }
    }

    /**
     * Clears the flag first, so a result left from an earlier init cannot end the wait early.
     */
    private fun init(config: OfferWallConfig) {
        initDone = false
        OfferWall.init(config, initListener)
        waitUntil { initDone }
    }

    /** Runs the main looper's clock with real time, drawing the loader's frames as a renderer would. */
    private fun waitUntil(millis: Long = 60_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end && !condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Only draws once laid out: width 0 would make createBitmap throw; the bitmap is
            // discarded, the draw just runs the view's drawing.
            screen?.takeIf { it.width > 0 }?.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
            Thread.sleep(50)
        }
    }
}
