package com.alvarel.sdkone.offerwall

import android.app.Activity
import android.content.Context
import com.alvarel.sdkone.offerwall.models.OfferWallInitListener
import com.alvarel.sdkone.offerwall.models.OfferWallListener

object OfferWall {

    internal lateinit var applicationContext: Context

    private val implLazy = lazy { OfferWallManager.instance }

    /**
     * Debugging mode of the Offer Wall SDK.
     *
     * Reads `true` if debugging mode is currently enabled, `false` otherwise.
     * Set `true` to enable debugging mode, `false` to disable it.
     */
    @JvmStatic
    var debugEnabled: Boolean
        get() = getOfferWallImpl().isDebugEnabled()
        set(value) {
            getOfferWallImpl().setDebugEnabled(value)
        }

    /**
     * Initializes the Offer Wall SDK with the given configuration.
     *
     * This method sets up the Offer Wall SDK without an initialization listener.
     *
     * @param offerWallConfig the configuration object for initializing the Offer Wall SDK.
     */
    @JvmStatic
    fun init(offerWallConfig: OfferWallConfig) {
        init(offerWallConfig, null)
    }

    /**
     * Initializes the Offer Wall SDK with the given configuration and optional initialization listener.
     *
     * @param offerWallConfig the configuration object for initializing the Offer Wall SDK.
     * @param initListener the callback to be notified of the initialization result, may be null.
     */
    @JvmStatic
    fun init(offerWallConfig: OfferWallConfig, initListener: OfferWallInitListener?) {
        applicationContext = offerWallConfig.context
        getOfferWallImpl().init(offerWallConfig, initListener)
    }

    /**
     * Call to launch the OfferWall
     *
     * @param activity
     * The object of activity.
     *
     * @param offerWallListener
     * The object of [OfferWallListener].
     */
    @JvmStatic
    fun launch(activity: Activity, offerWallListener: OfferWallListener?) {
        getOfferWallImpl().launch(activity, offerWallListener)
    }

    /**
     * Destroys the Offer Wall controller.
     */
    @JvmStatic
    fun destroy() {
        getOfferWallImpl().destroy()
    }

    private fun getOfferWallImpl(): OfferWallController =
        implLazy.value
}
