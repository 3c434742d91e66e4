/*
 * Handles the alarm broadcast by starting EventSyncIntentService with the alarm's retry count, or
 * 0 when it is missing. From API 26 it uses startForegroundService, so the service must call
 * startForeground soon after it starts, as onHandleIntent does.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader.alarm_manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.valrodex.libs.analytics.implementation.ALARM_JOB_RETRY

class EventSyncReceiver : BroadcastReceiver() {

    companion object {

        private const val logTag = "EventSyncReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        val i = Intent(context, EventSyncIntentService::class.java)
        i.putExtra(ALARM_JOB_RETRY, intent?.getIntExtra(ALARM_JOB_RETRY, 0) ?: 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i)
        } else {
            context.startService(i)
        }
    }
}
