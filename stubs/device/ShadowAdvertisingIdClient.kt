// Stand-in, used only by runs on Robolectric, for Google Play services' advertising-id answer on a device:
// Play services can't run under Robolectric, so this shadow answers AdvertisingIdClient.getAdvertisingIdInfo
// with the id set here. Use it with @Config(shadows = [ShadowAdvertisingIdClient::class],
// instrumentedPackages = ["com.google.android.gms.ads.identifier"]).
package stubs.device

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(AdvertisingIdClient::class)
class ShadowAdvertisingIdClient {
    companion object {
        /** The device's advertising id. */
        var id = "38400000-8cf0-11bd-b23e-10b96e40000d"

        @JvmStatic
        @Implementation
        fun getAdvertisingIdInfo(context: Context): AdvertisingIdClient.Info = AdvertisingIdClient.Info(id, false)
    }
}
