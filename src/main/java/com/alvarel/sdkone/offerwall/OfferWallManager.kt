/*
 * A single shared instance holds the SDK state. Init checks the config, then runs tracking
 * collection and the network init on a main-dispatcher coroutine, and InitResultCallback later
 * fills in the response and marks the SDK initialized. Launch needs that state to open
 * OfferWallActivity. Events from the wall go through OfferWallEventPublisher into a companion
 * LiveData, and a forever observer routes them to the listener from the latest launch. Destroy
 * clears the flag and detaches that observer.
 */
package com.alvarel.sdkone.offerwall

import android.app.Activity
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.alvarel.sdkone.offerwall.models.OfferWallConfigData
import com.alvarel.sdkone.offerwall.models.OfferWallEvents
import com.alvarel.sdkone.offerwall.models.OfferWallInitListener
import com.alvarel.sdkone.offerwall.models.OfferWallListener
import com.alvarel.sdkone.offerwall.models.TrackingData
import com.alvarel.sdkone.offerwall.models.errors.InitError
import com.alvarel.sdkone.offerwall.network.models.InitResponseBody
import com.alvarel.sdkone.offerwall.ui.OfferWallActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OfferWallManager private constructor() : OfferWallController {

    object OfferWallEventPublisher {
        /**
         * postValue may be called from any thread and delivers on the main thread. Several posts
         * before delivery collapse to the last one. The post goes to whichever LiveData launch
         * most recently installed.
         */
        fun postEvent(event: OfferWallEvents) {
            eventsLiveData.postValue(event)
        }
    }

    /**
     * Only markInitialized sets this flag, and it is called on a successful init. Destroy clears
     * it.
     */
    private var initialized = false
    private var debug = false
    private var coroutineScope: CoroutineScope? = null

    private lateinit var offerWallConfig: OfferWallConfig
    internal var initResponse: InitResponseBody? = null
    private var trackingData = TrackingData()
    /**
     * This is assigned only when init succeeds, and launch reads it only after checking the
     * initialized flag.
     */
    lateinit var profileId : String

    private var eventsObserver: Observer<OfferWallEvents>? = null

    companion object{
        /**
         * This is a var because launch swaps in a fresh instance, and the publisher always posts
         * to the current one.
         */
        private var eventsLiveData = MutableLiveData<OfferWallEvents>()
        /**
         * With the private constructor, this eagerly created object is the only instance.
         */
        val instance = OfferWallManager()
    }

    override fun init(offerWallConfig: OfferWallConfig, listener: OfferWallInitListener?) {
        SdkLogger.logVerbose(SdkLogger.getSimpleClassName(this),"SDK Init called")
        val appKey = offerWallConfig.sdkAppKey
        // A null or empty key fails here before the initialized check, so it fails even after an
        // earlier successful init.
        if (appKey.isNullOrEmpty()){
            SdkLogger.logError(SdkLogger.getSimpleClassName(this),"App key should not be empty.")
            listener?.onInitFailed(InitError("App key should not be empty."))
            return
        }

        // The flag is set only when init succeeds, so a call made while an earlier init is still
        // running goes on to start another one.
        if (initialized){
            SdkLogger.logInfo(SdkLogger.getSimpleClassName(this),"Offer Wall SDK is already initialized.")
            listener?.onInitSuccess()
            return
        }


        val initStartTimeMs = System.currentTimeMillis()
        // The debug value logged is whatever setDebugEnabled set before init was called.
        AnalyticsHelper.logEvent("sdk_init_called", bundleOf("is_debug" to debug ))

        //configure sdk

        this.offerWallConfig = offerWallConfig

        // The scope is created on the first call and reused on later calls. Dispatchers.Main means
        // the launched block starts on the main thread.
        coroutineScope = coroutineScope ?: CoroutineScope(Dispatchers.Main)

        //set loader bitmaps to offerwall bitmap class
        OfferWallBitmaps.setLoaderBitmap(offerWallConfig.loaderBackgroundBitmap)
        OfferWallBitmaps.setBackgroundBitmap(offerWallConfig.loaderForegroundBitmap)


        //initiate sdk
        coroutineScope?.launch {

            // The result is kept in the field because launch passes it into OfferWallConfigData.
            trackingData = TrackingCollector.collectTrackingData(offerWallConfig.uniqueId,offerWallConfig.context)

            // The non-null assertion relies on the key check at the top of init.
            OfferWallInitializer(offerWallConfig.context).initialize(
                offerWallConfig.sdkAppKey!!,
                trackingData,
                InitResultCallback(this@OfferWallManager, listener, initStartTimeMs)
            )
        }
    }

    override fun destroy() {
        // initResponse and profileId are kept, but with the flag cleared launch fails until init
        // succeeds again.
        initialized = false
        eventsObserver?.let { eventsLiveData.removeObserver(it) }
    }

    override fun launch(activity: Activity, listener: OfferWallListener?) {
        SdkLogger.logVerbose(SdkLogger.getSimpleClassName(this),"Offerwall launch called")

        // Both checks are needed. The flag alone does not show that a response was stored.
        if (!initialized || initResponse == null) {
            val message = "Offer Wall SDK must be initialized before the offer wall can be launched."
            SdkLogger.logError(SdkLogger.getSimpleClassName(this),message)
            listener?.onFailed(message)
            return
        }

        val offerwallLaunchTimeMs = System.currentTimeMillis()

        AnalyticsHelper.logSimpleEvent("offerwall_open")

        // The launch timestamp is handed to the activity together with the config.
        OfferWallActivity.IntentLauncher.start(
            activity,
            OfferWallConfigData(
                initResponse!!.offerwallURL,
                offerWallConfig.sdkAppKey ?: "",
                profileId,
                initResponse!!.appConfig,
                trackingData,
                offerWallConfig.isFullscreen,
                debug),
            offerwallLaunchTimeMs
        )

        //drop the previous observer and start from a fresh LiveData so the last posted event is not delivered again
        eventsObserver?.let {
            // On the first launch there is no observer, so the original LiveData is kept.
            eventsLiveData.removeObserver(it)
            eventsLiveData = MutableLiveData()
        }

        //attach the callbacks to the listener
        eventsObserver = Observer { event ->
            if (event == OfferWallEvents.Closed) {
                SdkLogger.logInfo(SdkLogger.getSimpleClassName(this),"OfferWall closed.")

                // Closed and Showed are matched by equality, while the other events are matched by
                // type.
                listener?.onOfferWallClosed()
                AnalyticsHelper.logSimpleEvent("offerwall_close")

            } else if (event is OfferWallEvents.Failed) {
                SdkLogger.logError(SdkLogger.getSimpleClassName(this),"OfferWall SDK failed. Error message: ${event.message}.")
                listener?.onFailed(event.message)

                AnalyticsHelper.logEvent(
                    "offerwall_failed",bundleOf("cause" to event.message))

            } else if (event is OfferWallEvents.OfferStarted) {
                // OfferStarted is only logged. It is not forwarded to the listener.
                SdkLogger.logVerbose(SdkLogger.getSimpleClassName(this),"OfferWall offer ${event.offerId} initiated.")

            } else if (event is OfferWallEvents.RewardClaimed) {
                SdkLogger.logInfo(SdkLogger.getSimpleClassName(this),"OfferWall reward claimed. Reward: ${event.reward.amount} ${event.reward.currency}")
                listener?.onRewardClaimed(event.reward)

            } else if (event == OfferWallEvents.Showed) {
                SdkLogger.logInfo(SdkLogger.getSimpleClassName(this),"OfferWall showed.")
                listener?.onOfferWallShowed()
            }
        }
        // observeForever needs no lifecycle owner, so the observer stays attached until the next
        // launch or destroy removes it.
        eventsObserver?.let { eventsLiveData.observeForever(it) }

    } //launch() ends

    override fun setDebugEnabled(enabled: Boolean) {
        // Call this before init and launch so that the analytics event and OfferWallConfigData
        // pick up the value.
        debug = enabled
    }

    override fun isDebugEnabled() = debug

    fun markInitialized() {
        initialized = true
    }
}
