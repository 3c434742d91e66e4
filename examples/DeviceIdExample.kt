import android.provider.Settings
import com.example.encrypt.DeviceIdentificationUtils
import com.example.encrypt.EncryptionUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.device.GservicesProvider
import stubs.device.ShadowAdvertisingIdClient
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The encryption library's device identifiers and body encryption, on a Robolectric device set up with
 * the GSF provider and Play services' advertising id stand-ins (stubs/device) and an ANDROID_ID.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdvertisingIdClient::class], instrumentedPackages = ["com.google.android.gms.ads.identifier"])
class DeviceIdExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Robolectric.setupContentProvider(GservicesProvider::class.java, GservicesProvider.AUTHORITY)

        val answer = ArrayBlockingQueue<String>(1)
        DeviceIdentificationUtils().test(app) { json -> answer.put(json) }
        println("device identifiers: ${answer.poll(30, TimeUnit.SECONDS)}")

        val body = """{"offer_id":12,"reward_id":3}"""
        println("encryptBody(\"player-1\", $body): ${EncryptionUtils.encryptBody<Unit>("player-1", body)}")
    }
}
