/*
 * Handles a package-name notification: if it matches the package of the offer held by the
 * activity's view model, it tells the web page's bridge that the app was installed and logs an
 * "app_installed" analytics event with that package, the offer id and the package's signature
 * hashes.
 */
package com.alvarel.sdkone.offerwall

import androidx.core.os.bundleOf
import com.alvarel.sdkone.offerwall.ui.OfferWallActivity

class AppInstalledTracker(val activity: OfferWallActivity,val detailsProvider: OfferwallViewModel) : (String) -> Unit {

    override fun invoke(packageName: String) {
        // If no offer is stored, the left side is null, which never equals the non-null
        // packageName, so nothing happens.
        if (activity.getViewModelOf().offerDetails?.offer?.androidPackageName== packageName) {
            activity.getWebViewOf().bridge.onAppInstalled(detailsProvider.offerDetails?.offer?.offerId)
            AnalyticsHelper.logEvent("app_installed", bundleOf(
                "pn" to activity.getViewModelOf().offerDetails?.offer?.androidPackageName,
                "offer_id" to activity.getViewModelOf().offerDetails?.offer?.offerId,
                "offer_sign" to PackageHelper(activity.applicationContext).getSignatureHashes(activity.getViewModelOf().offerDetails?.offer?.androidPackageName)
            ))
        }
    }

}
