import android.os.Bundle
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.valrodex.libs.analytics.client.main.AnalyticsModule
import com.valrodex.libs.analytics.implementation.WORKER_MAN_UNIQUE_SYNC_JOB_UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The analytics library as an app uses it, on Robolectric. Start the collector replacement first
 * (see the README); it prints the session and every event this example logs.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsExample {

    @Test
    fun run() {
        // Android's part at app start: the androidx.startup provider initialises WorkManager.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alvarel.sdkone.offerwall.androidx-startup")
        val app = RuntimeEnvironment.getApplication()

        AnalyticsModule.init(app)
        waitUntil { AnalyticsModule.isInitialized() }
        println("session created")

        val analytics = AnalyticsModule.getInstance()!!
        analytics.setUserId("player-1")
        analytics.setUserProperty("tier", "gold")
        analytics.defaultParameters(bundleOf("app_key" to "demo-key"))
        analytics.logEvent("level_up", bundleOf("level" to 3))
        analytics.logEvent("purchase", bundleOf("item" to "sword", "price" to 1.99))
        analytics.removeUserProperty("tier")
        analytics.logEvent("share", Bundle())
        println("logged level_up, purchase (user properties app_uid, tier) and share (app_uid)")

        // The batch is stored within 3 s; the next logged event starts the sync to the collector.
        waitUntil(4_000) { false }
        analytics.logEvent("sync_now", Bundle())
        val work = { WorkManager.getInstance(app).getWorkInfoById(WORKER_MAN_UNIQUE_SYNC_JOB_UUID).get() }
        waitUntil { work()?.state?.isFinished == true }
        waitUntil(2_000) { false }
        println("sync finished: " + work()?.state)
    }

    private fun waitUntil(millis: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end && !condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
