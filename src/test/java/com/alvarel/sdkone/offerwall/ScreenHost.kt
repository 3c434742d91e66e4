package com.alvarel.sdkone.offerwall

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.alvarel.sdkone.offerwall.models.OfferWallInitListener
import com.alvarel.sdkone.offerwall.models.OfferWallListener
import com.alvarel.sdkone.offerwall.models.Reward
import com.alvarel.sdkone.offerwall.models.errors.InitError
import com.alvarel.sdkone.offerwall.ui.OfferWallActivity
import com.valrodex.libs.analytics.TestCollector
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The host app and the device in screen tests: init against the test server, launch, and the
 * started OfferWallActivity; the web engine's part is played through the shadow web view.
 */
class ScreenHost(config: (OfferWallConfig.Builder) -> OfferWallConfig.Builder = { it }) {
    val server = TestOfferWallServer()
    val events = mutableListOf<String>()
    val host: Activity
    lateinit var controller: ActivityController<OfferWallActivity>

    val listener = object : OfferWallListener {
        override fun onOfferWallShowed() { events.add("showed") }
        override fun onRewardClaimed(reward: Reward) { events.add("reward $reward") }
        override fun onOfferWallClosed() { events.add("closed") }
        override fun onFailed(message: String) { events.add("failed $message") }
    }

    init {
        TestCollector.startApp()
        val app = RuntimeEnvironment.getApplication()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var ready = false
        // A config applies only to a first init, or to one after destroy.
        OfferWall.destroy()
        OfferWall.init(config(OfferWallConfig.Builder(app, "good-key")).build(), object : OfferWallInitListener {
            override fun onInitSuccess() { ready = true }
            override fun onInitFailed(error: InitError) {}
        })
        assertTrue(TestCollector.await { ready })
    }

    val activity get() = controller.get()
    val webView: WebView get() = activity.findViewById(R.id.webView)

    /** OfferWall.launch, then Robolectric starts the activity the SDK asked for. */
    fun launch(): OfferWallActivity {
        OfferWall.launch(host, listener)
        val intent = shadowOf(host).nextStartedActivity
        controller = Robolectric.buildActivity(OfferWallActivity::class.java, intent).setup()
        return activity
    }

    /** Lets the main looper's clock run for the given time, as frames and animations need. */
    fun run(millis: Long) {
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The renderer's part: MotionLayout plays its transition as frames are drawn.
            activity.findViewById<View>(R.id.loader)?.takeIf { it.width > 0 }
                ?.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
            Thread.sleep(30)
        }
    }

    /** The engine reports the page finished. */
    fun pageFinished() = shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)

    /** Answers the script the SDK evaluated last, as the page would. */
    fun answerScript(value: String) = shadowOf(webView).lastEvaluatedJavascriptCallback!!.onReceiveValue(value)
}
