// Stand-in for androidx.ads:ads-identifier (an advertising-id service that no registry serves):
// only the members the project calls. The id is one random UUID for the process.
package androidx.ads.identifier

import android.content.Context
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.UUID

class AdvertisingIdInfo(val id: String)

object AdvertisingIdClient {
    private val info = AdvertisingIdInfo(UUID.randomUUID().toString())

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): ListenableFuture<AdvertisingIdInfo> = Futures.immediateFuture(info)
}
