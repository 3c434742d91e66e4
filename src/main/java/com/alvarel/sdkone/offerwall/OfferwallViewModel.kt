/*
 * Holds offerwall screen state: the launch config and click time read from the starting intent,
 * the current offer, and install detection. After markWaitingForInstall, a package intent that
 * names the offer's Android package posts that name once to installedPackageLiveData.
 */
package com.alvarel.sdkone.offerwall

import android.content.Intent
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alvarel.sdkone.offerwall.models.OfferDetails
import com.alvarel.sdkone.offerwall.models.OfferWallConfigData

class OfferwallViewModel : ViewModel() {

    /**
     * Must be set by readLaunchIntent before getOfferWallUrl is called, or access throws.
     */
    internal lateinit var config: OfferWallConfigData
    internal var offerDetails: OfferDetails? = null
    var launchClickTimestamp: Long = System.currentTimeMillis()

    val installedPackageLiveData = MutableLiveData<String>()
    private var waitingForInstall = false

    fun readLaunchIntent(intent: Intent) {
        val config =
            intent.getParcelableExtra<Parcelable>("offer_wall_config_data") as? OfferWallConfigData
        if (config != null) {
            this.config = config
        }
        launchClickTimestamp = intent.getLongExtra(
            "offer_wall_launch_clicked_timestamp",
            System.currentTimeMillis(),
        )
    }

    fun onPackageIntent(intent: Intent?) {
        // Strips the "package:" prefix, so "package:com.x.y" becomes "com.x.y". A null intent or
        // null data returns early.
        val packageName = intent?.dataString?.replace("package:", "") ?: return
        if (waitingForInstall && packageName == offerDetails?.offer?.androidPackageName) {
            installedPackageLiveData.postValue(packageName)
            waitingForInstall = false
        }
    }

    fun getOfferWallUrl(): String? {
        return config.offerWallUrl
    }

    fun markWaitingForInstall() {
        waitingForInstall = true
    }
}
