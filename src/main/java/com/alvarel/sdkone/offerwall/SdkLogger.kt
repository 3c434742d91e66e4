/*
 * Wraps android.util.Log with an SDK-specific tag and sends verbose output only when debug mode is
 * on.
 */
package com.alvarel.sdkone.offerwall

import android.util.Log

internal object SdkLogger {
    /**
     * Read once from the system property when the object is first used; it can be reassigned
     * afterwards.
     */
    var debugEnabled = DebugFlags.isDebugFlagEnabled()

    fun getSimpleClassName(target: Any): String {
        return target.javaClass.simpleName
    }

    private fun buildTag(tag: String): String {
        // With debug on, tag Foo gives SDKOneOW[Foo][1.0.5]; with debug off, every caller shares
        // SDKOneOW[OfferWall][1.0.5].
        val fullTag = if (debugEnabled) {
            "SDKOneOW[$tag]["
        } else {
            "SDKOneOW[OfferWall]["
        } + "1.0.5]"
        return fullTag
    }

    fun logError(tag: String, msg: String) {
        Log.e(buildTag(tag), msg)
    }

    fun logVerbose(tag: String, vararg msg: String) {
        if (debugEnabled) {
            Log.v(
                buildTag(tag),
                msg.joinToString(separator = "\n", prefix = "", postfix = "")
            )
        }
    }

    fun logInfo(tag: String, msg: String) {
        Log.i(buildTag(tag), msg)
    }
}
