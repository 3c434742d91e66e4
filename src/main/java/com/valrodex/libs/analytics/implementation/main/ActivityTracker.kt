/*
 * Reports activity lifecycle changes as analytics events through a callback given at construction.
 * Once it is registered with the Application, each lifecycle hook except saving instance state
 * builds a Bundle holding the activity's localClassName under screen_class. It passes that Bundle,
 * with an event name such as activity_resumed, to the callback. The tracker keeps no state of its
 * own, so events go out in the order the platform calls the hooks.
 */
package com.valrodex.libs.analytics.implementation.main

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * logEvent runs synchronously on the thread that delivers each lifecycle callback, so slow work
 * there delays the activity transition.
 */
class ActivityTracker(private val logEvent: (name: String, bundle: Bundle) -> Unit) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val props = Bundle().apply {
            putString(
                "screen_class",
                activity.localClassName
            )
        }
        logEvent("activity_created", props)

    }

    override fun onActivityStarted(activity: Activity) {
        val props = Bundle().apply {
            putString(
                "screen_class",
                activity.localClassName
            )
        }
        logEvent("activity_started", props)
    }

    override fun onActivityResumed(activity: Activity) {
        val props = Bundle().apply {
            putString(
                "screen_class",
                activity.localClassName
            )
        }
        logEvent("activity_resumed", props)
    }

    override fun onActivityPaused(activity: Activity) {
        val props = Bundle().apply {
            putString(
                "screen_class",
                activity.localClassName
            )
        }
        logEvent("activity_paused", props)
    }

    override fun onActivityStopped(activity: Activity) {
        val props = Bundle().apply {
            putString(
                "screen_class",
                activity.localClassName
            )
        }
        logEvent("activity_stopped", props)
    }

    /**
     * Sends no event for saving instance state, so only the other six hooks produce events.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        
    }

    override fun onActivityDestroyed(activity: Activity) {
        val props = Bundle().apply {
            putString(
                "screen_class",
                activity.localClassName
            )
        }
        logEvent("activity_destroyed", props)
    }
}
