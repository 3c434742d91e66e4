/*
 * Exposes app, device and config data and a set of actions to the offer wall web page as
 * JavaScript interface methods, and routes page events back into the SDK. Config and context are
 * fixed at construction, while the event listener is set later through
 * attachOfferWallInternalListener; until then, reward, offer and close calls from the page are
 * dropped. Package queries, signature hashes and app launches go through a lazily built
 * PackageHelper, and analytics go to AnalyticsHelper. The page calls these methods on the
 * WebView's bridge thread, not the main thread.
 */
package com.alvarel.sdkone.offerwall

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.alvarel.sdkone.offerwall.models.CustomFields
import com.alvarel.sdkone.offerwall.models.OfferDetails
import com.alvarel.sdkone.offerwall.models.OfferWallConfigData
import com.alvarel.sdkone.offerwall.models.OfferWallEvents
import com.alvarel.sdkone.offerwall.models.Reward
import com.alvarel.sdkone.offerwall.models.SignalModel
import com.alvarel.sdkone.offerwall.models.config.OfferwallTheme

internal class OfferWallJsBridge(
    private val context: Context,
    private val config: OfferWallConfigData
) {
    private val packageHelper by lazy {
        PackageHelper(context)
    }

    /**
     * Null until attachOfferWallInternalListener runs; the safe calls below skip events while it
     * is unset.
     */
    private var listener: OfferWallEventCallbacks? = null

    fun attachOfferWallInternalListener(offerWallInternalListener: OfferWallEventCallbacks) {
        listener = offerWallInternalListener
    }

    @JavascriptInterface
    fun getAppKey(): String {
        return config.appKey
    }

    @JavascriptInterface
    fun getProfileId(): String {
        return config.profileId
    }

    @JavascriptInterface
    fun isDebugEnabled(): Boolean {
        return config.isDebugEnabled
    }

    @JavascriptInterface
    fun getOfferwallTheme(): OfferwallTheme {
        return OfferwallTheme.LIGHT
    }

    @JavascriptInterface
    fun getOfferwallUrl(): String {
        return config.offerWallUrl
    }

    @JavascriptInterface
    fun getAppName(): String {
        // Reads the label from the host app's own ApplicationInfo, so it names the app embedding
        // the SDK, not an offer app.
        val manager: PackageManager = context.packageManager
        val info: ApplicationInfo = context.applicationInfo
        return manager.getApplicationLabel(info).toString()
    }

    @JavascriptInterface
    fun getAppIconUrl(): String {
        return config.appConfig.appIcon
    }

    @JavascriptInterface
    fun getCurrencyName(): String {
        return config.appConfig.currencyName
    }

    @JavascriptInterface
    fun getCurrencyIconUrl(): String {
        return config.appConfig.currencyIcon
    }

    @JavascriptInterface
    fun getOrientation(): String {
        // Returns the enum constant's name as written in code, not a localized label.
        return config.orientation.name
    }

    @JavascriptInterface
    fun getPackageName(): String {
        return context.packageName
    }

    @JavascriptInterface
    fun getAppVersionCode(): String {
        return packageHelper.getVersionCode()
    }

    @JavascriptInterface
    fun getAppVersionName(): String {
        return packageHelper.getVersionName()
    }

    @JavascriptInterface
    fun getAndroidVersion(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    @JavascriptInterface
    fun getUserDeviceName(): String {
        return TrackingCollector.deviceModel()
    }

    @JavascriptInterface
    fun getTrackingData(): String {
        // Serializes the tracking data to a JSON string with a fresh Gson instance on every call.
        return Gson().toJson(config.trackingData)
    }

    @JavascriptInterface
    fun encrypt(
        userId: String,
        firstValue: Int,
        secondValue: Int,
        androidPackageName: String = ""
    ): String {
        // Wraps the two numbers in a SignalModel. When PackageHelper returns signature hashes for
        // the given package, they are attached as custom fields before the model is serialized and
        // signed for the user. A null signature result becomes an empty string.
        val signalModel = SignalModel(firstValue, secondValue)
        packageHelper.getSignatureHashes(androidPackageName)?.let {
            signalModel.customFields = CustomFields(it)
        }
        val payload = Gson().toJson(signalModel)
        return buildSignature(userId, payload).orEmpty()
    }

    @JavascriptInterface
    fun encrypt(
        userId: String,
        data: String
    ): String {
        // Signs the caller's raw data string as given, with no model or package hashes added; a
        // null result becomes an empty string.
        return buildSignature(userId, data).orEmpty()
    }

    @JavascriptInterface
    fun isAppInstalled(androidPackageName: String): Boolean {
        return try {
            packageHelper.isPackageInstalled(androidPackageName)
        } catch (exception: Exception) {
            // Errors are reported as a jsi_error event with the stack trace and answered with
            // false instead of reaching the page.
            AnalyticsHelper.logEvent("jsi_error", bundleOf("cause" to exception.stackTraceToString()))
            false
        }
    }

    @JavascriptInterface
    fun launchOfferApp(androidPackageName: String) {
        try {
            packageHelper.launchApp(androidPackageName)
        } catch (exception: Exception) {
            // The failing package name is logged alongside the stack trace, and the user sees a
            // generic toast.
            AnalyticsHelper.logEvent("jsi_error", bundleOf("cause" to exception.stackTraceToString(), "pn" to androidPackageName))
            Toast.makeText(context, "Something went wrong. Try again later.", Toast.LENGTH_SHORT).show()
        }
    }

    @JavascriptInterface
    fun wasAppOpenedToday(androidPackageName: String): Boolean {
        return packageHelper.wasRecentlyUsed(androidPackageName)
    }

    @JavascriptInterface
    fun isUsageStatsPermissionGranted(): Boolean {
        return try {
            packageHelper.hasUsageStatsPermission()
        } catch (exception: Exception) {
            AnalyticsHelper.logEvent("jsi_error", bundleOf("cause" to exception.stackTraceToString()))
            false
        }
    }

    @JavascriptInterface
    fun showToastMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JavascriptInterface
    fun getUsageAccessPermission() {
        try {
            context.startActivity(
                Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
                    // The package URI names this host app as the target of the usage access
                    // settings screen.
                    data = Uri.fromParts("package", context.packageName, null)
                }
            )
        } catch (exception: Exception) {
            AnalyticsHelper.logEvent("jsi_error", bundleOf("cause" to exception.stackTraceToString()))
            Toast.makeText(context, "Something went wrong. Try again later.", Toast.LENGTH_SHORT).show()
        }
    }

    @JavascriptInterface
    fun rewardClaimed(amount: Float, currency: String, token: String) {
        val reward = Reward(amount, currency, token)
        // The reward built from the page's values reaches the SDK only through the attached
        // listener.
        listener?.onRewardClaimed(reward)
    }

    @JavascriptInterface
    fun startOffer(offerDetailsInJson: String, ctaUrl: String) {
        // Parses the page's offer JSON into OfferDetails before forwarding it with the
        // call-to-action URL.
        val offerDetails = Gson().fromJson(offerDetailsInJson, OfferDetails::class.java)
        listener?.onOfferClicked(offerDetails, ctaUrl)
    }

    @JavascriptInterface
    fun closeOfferWall() {
        listener?.onCloseRequested()
    }

    @JavascriptInterface
    fun addAnalyticsUserParam(key: String, value: String) {
        AnalyticsHelper.setUserProperty(key, value)
    }

    @JavascriptInterface
    fun getSDKV(): String {
        // The same literal ends every SdkLogger tag, so the two must be changed together.
        return "1.0.5"
    }

    @JavascriptInterface
    fun getSDKN(): String {
        return "16"
    }

    @JavascriptInterface
    fun logEvent(eventName: String, javascriptObjectJson: String?) {
        // A null argument is logged as the text null.
        SdkLogger.logVerbose(SdkLogger.getSimpleClassName(this), javascriptObjectJson.toString())
        val parameters = bundleOf()
        if (javascriptObjectJson.isNullOrEmpty().not()) {
            val jsonObject = Gson().fromJson(javascriptObjectJson, JsonObject::class.java)
            jsonObject.keySet()?.forEach {
                // Each value is stored as its JSON text, so for {"a":"x","n":5} the bundle gets a
                // as "x" including the quote marks and n as 5.
                parameters.putString(it, jsonObject[it].toString())
            }
        }
        AnalyticsHelper.logEvent(eventName, parameters)
    }

    @JavascriptInterface
    fun isVPNEnabled(): Boolean {
        return isVpnConnected(context)
    }

    @JavascriptInterface
    fun offerWallShowed() {
        // Goes through OfferWallManager's event publisher instead of the attached listener, so it
        // does not depend on attachOfferWallInternalListener.
        OfferWallManager.OfferWallEventPublisher.postEvent(OfferWallEvents.Showed)
    }

    @JavascriptInterface
    fun openUrlInBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, url.toUri())
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // The new-task flag allows starting the activity when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
