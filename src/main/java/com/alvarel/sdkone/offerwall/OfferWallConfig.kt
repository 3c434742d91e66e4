package com.alvarel.sdkone.offerwall

import android.app.Application
import android.graphics.Bitmap
import android.content.Context
import androidx.core.os.bundleOf
import com.valrodex.libs.analytics.client.main.AnalyticsModule
import com.alvarel.sdkone.offerwall.models.errors.MissingConfigException

/**
 * This class is responsible for holding the OfferWall configuration, which includes
 * optional parameters like uniqueId, along with mandatory parameters
 * like sdkAppKey.
 *
 * It uses a Builder pattern to ensure that optional and mandatory fields are
 * handled in a flexible and reusable way.
 *
 * @property uniqueId Optional unique ID for the configuration.
 * @property sdkAppKey Mandatory SDK app key, cannot be null or empty.
 * @property loaderBackgroundBitmap Background bitmap for the loader.
 * @property loaderForegroundBitmap Foreground bitmap for the loader.
 * @property isFullscreen Flag to indicate if fullscreen mode is enabled.
 * @property context Application context of the host app.
 */
@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
class OfferWallConfig private constructor(builder: Builder) {
    private var isAnalyticsSetup = false

    var uniqueId: String? = builder.getUniqueId()
    var sdkAppKey: String? = builder.getSdkAppKey()

    init {
        if (sdkAppKey.isNullOrEmpty()) {
            throw MissingConfigException("SDK API Key cannot be null or empty.")
        }
    }

    var loaderBackgroundBitmap: Bitmap? = builder.getLoaderBackgroundBitmap()
    var loaderForegroundBitmap: Bitmap? = builder.getLoaderForegroundBitmap()
    var isFullscreen: Boolean = builder.getIsFullscreenEnabled()
    var context: Context = builder.getContext()

    init {
        setupAnalytics()
    }

    private fun setupAnalytics() {
        if (!isAnalyticsSetup) {
            (context as? Application)?.let {
                AnalyticsModule.init(it)
            }
            AnalyticsHelper.addDefaultParameters(
                bundleOf(
                    "app_key" to sdkAppKey,
                    "unique_id" to uniqueId
                )
            )
            AnalyticsHelper.initCommonParameters(context)
            AnalyticsHelper.logSimpleEvent("analytics_start")
        }
    }

    /**
     * Builder class for constructing the OfferWallConfig instance.
     *
     * @param context Context of the host app.
     * @param sdkAppKey SDK API key.
     */
    class Builder(private val context: Context, private val sdkAppKey: String) {
        private var uniqueId: String? = null
        private var loaderBackgroundBitmap: Bitmap? = null
        private var loaderForegroundBitmap: Bitmap? = null
        private var isFullscreen: Boolean = false

        internal fun getContext() = context.applicationContext

        internal fun getIsFullscreenEnabled() = isFullscreen

        internal fun getLoaderBackgroundBitmap() = loaderBackgroundBitmap

        internal fun getLoaderForegroundBitmap() = loaderForegroundBitmap

        internal fun getSdkAppKey() = sdkAppKey

        internal fun getUniqueId() = uniqueId

        /**
         * Sets a unique identifier for the user. This ID can be used to identify a user on your backend.
         *
         * @param uniqueId The unique ID string.
         * @return The Builder instance for method chaining.
         */
        fun setUniqueId(uniqueId: String): Builder {
            this.uniqueId = uniqueId
            return this
        }

        /**
         * Sets the background bitmap for the loader ui.
         *
         * @param bitmap The Bitmap image to be used as the background for the loader ui.
         * @return The Builder instance for method chaining.
         */
        fun setLoaderBackgroundBitmap(bitmap: Bitmap): Builder {
            this.loaderBackgroundBitmap = bitmap
            return this
        }

        /**
         * Sets the foreground bitmap for the loader ui.
         *
         * @param bitmap The Bitmap image to be used as the foreground for the loader ui.
         * @return The Builder instance for method chaining.
         */
        fun setLoaderForegroundBitmap(bitmap: Bitmap): Builder {
            this.loaderForegroundBitmap = bitmap
            return this
        }

        /**
         * Enables fullscreen mode for the offerwall. When enabled, the offerwall activity
         * will be presented in fullscreen mode.
         *
         * @param enabled Boolean flag to indicate whether fullscreen mode should be enabled.
         * @return The Builder instance for method chaining.
         */
        fun setFullscreenEnabled(enabled: Boolean): Builder {
            this.isFullscreen = enabled
            return this
        }

        /**
         * Builds and returns the [OfferWallConfig] instance with the configured parameters.
         *
         * @return The constructed OfferWallConfig instance.
         * @throws MissingConfigException if the sdkAppKey is null or empty.
         */
        fun build(): OfferWallConfig {
            return OfferWallConfig(this)
        }
    }
}
