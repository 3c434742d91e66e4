import android.os.Looper
import android.provider.Settings
import com.example.encrypt.DeviceIdentificationUtils
import com.example.encrypt.EncryptionUtils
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
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The encryption library's device identifiers and body encryption, on a Robolectric device set up with
 * the GSF provider, Play services' advertising id and App Set id and the DRM stand-ins (stubs/device) and an ANDROID_ID.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdvertisingIdClient::class, ShadowAppSet::class, ShadowMediaDrm::class],
    instrumentedPackages = ["com.google.android.gms.ads.identifier", "com.google.android.gms.appset"])
class DeviceIdExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Robolectric.setupContentProvider(GservicesProvider::class.java, GservicesProvider.AUTHORITY)

        val answer = ArrayBlockingQueue<String>(1)
        DeviceIdentificationUtils().test(app) { json -> answer.put(json) }
        // The App Set task answers on the main looper, so the looper runs while the example waits.
        var json: String? = null
        repeat(600) { if (json == null) { shadowOf(Looper.getMainLooper()).idle(); json = answer.poll(50, TimeUnit.MILLISECONDS) } }
        println("device identifiers: $json")

        val body = """{"offer_id":12,"reward_id":3}"""
        println("encryptBody(\"player-1\", $body): ${EncryptionUtils.encryptBody<Unit>("player-1", body)}")
    }
}
