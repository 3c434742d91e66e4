// Stand-in, used only by runs on Robolectric, for Google Play services' App Set id on a device: Play
// services can't run under Robolectric, so this shadow's AppSet.getClient answers a client whose
// appSetIdInfo task succeeds with the id set here. As on a device, the task's listeners run on the main
// looper. Use it with @Config(shadows = [ShadowAppSet::class], instrumentedPackages = ["com.google.android.gms.appset"]).
package stubs.device

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdClient
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(AppSet::class)
class ShadowAppSet {
    companion object {
        /** The device's App Set id for this app. */
        var id = "7b4d8f0e-2c1a-4e55-9a3b-6f0c1d2e3a4b"

        @JvmStatic
        @Implementation
        fun getClient(context: Context): AppSetIdClient =
            AppSetIdClient { Tasks.forResult(AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP)) }
    }
}
