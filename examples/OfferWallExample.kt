import android.app.Activity
import android.os.Looper
import android.provider.Settings
import androidx.startup.InitializationProvider
import com.alvarel.sdkone.offerwall.OfferWall
import com.alvarel.sdkone.offerwall.OfferWallConfig
import com.alvarel.sdkone.offerwall.models.OfferWallInitListener
import com.alvarel.sdkone.offerwall.models.OfferWallListener
import com.alvarel.sdkone.offerwall.models.Reward
import com.alvarel.sdkone.offerwall.models.errors.InitError
import com.alvarel.sdkone.offerwall.models.errors.MissingConfigException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host app's part, on Robolectric: config, init, launch and destroy. Start the offer-wall
 * server stand-in and the collector replacement first (see the README).
 */
@RunWith(RobolectricTestRunner::class)
class OfferWallExample {
    private var initDone = false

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

    private val listener = object : OfferWallListener {
        override fun onOfferWallShowed() = println("onOfferWallShowed")
        override fun onRewardClaimed(reward: Reward) = println("onRewardClaimed: $reward")
        override fun onOfferWallClosed() = println("onOfferWallClosed")
        override fun onFailed(message: String) = println("onFailed: $message")
    }

    @Test
    fun run() {
        // What Android does at app start, and the device's ANDROID_ID setting.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alvarel.sdkone.offerwall.androidx-startup")
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val hostActivity = Robolectric.buildActivity(Activity::class.java).setup().get()

        try {
            OfferWallConfig.Builder(app, "").build()
        } catch (e: MissingConfigException) {
            println("build() with an empty key: ${e.message}")
        }
        OfferWall.debugEnabled = true
        println("debugEnabled = ${OfferWall.debugEnabled}")
        OfferWall.launch(hostActivity, listener)

        init(OfferWallConfig.Builder(app, "unknown-key").setUniqueId("player-1").build())
        init(OfferWallConfig.Builder(app, "demo-key").setUniqueId("player-1").build())
        init(OfferWallConfig.Builder(app, "demo-key").setUniqueId("player-1").build())

        OfferWall.destroy()
        OfferWall.launch(hostActivity, listener)
    }

    private fun init(config: OfferWallConfig) {
        initDone = false
        OfferWall.init(config, initListener)
        waitUntil { initDone }
    }

    private fun waitUntil(millis: Long = 60_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end && !condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
