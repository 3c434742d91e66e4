/*
 * Receives the outcome of an init attempt and reports it. On success it stores the init response
 * and profile id on the manager, marks it initialized and notifies the listener. On failure it
 * only notifies the listener. Both paths log "sdk_init_complete" with a latency measured from the
 * start time captured in init.
 */
package com.alvarel.sdkone.offerwall

import androidx.core.os.bundleOf
import com.alvarel.sdkone.offerwall.OfferWallInitializer.InitCallback
import com.alvarel.sdkone.offerwall.models.OfferWallInitListener
import com.alvarel.sdkone.offerwall.models.errors.InitError
import com.alvarel.sdkone.offerwall.network.models.InitResponseBody

internal class InitResultCallback(private val manager: OfferWallManager,private val listener: OfferWallInitListener?, private val startTime:Long) : InitCallback {

    override fun onSuccess(initResponseBody: InitResponseBody, profileId: String) {
        // Launch refuses to open the wall unless the initialized flag is set and initResponse is
        // non-null, so both fields must be filled here.
        manager.initResponse = initResponseBody
        manager.profileId = profileId
        manager.markInitialized()
        SdkLogger.logInfo(SdkLogger.getSimpleClassName(this),"Offer Wall SDK initialized successfully.")
        listener?.onInitSuccess()
        val initCompleteTimeMs = System.currentTimeMillis()

        // Latency is the completion time minus startTime, for example 1250 - 1000 = 250 ms.
        AnalyticsHelper.logEvent("sdk_init_complete", bundleOf(
            "latency" to (initCompleteTimeMs - startTime).toString(),
            "is_success" to true
        ))
    }

    override fun onFailed(message: String) {
        listener?.onInitFailed(InitError(message))
        val initCompleteTimeMs = System.currentTimeMillis()

        AnalyticsHelper.logEvent("sdk_init_complete", bundleOf(
            "latency" to (initCompleteTimeMs - startTime),
            "is_success" to false,
            "cause" to message
        ))
        SdkLogger.logVerbose(SdkLogger.getSimpleClassName(this),"SDK Init failed : $message")
    }
}
