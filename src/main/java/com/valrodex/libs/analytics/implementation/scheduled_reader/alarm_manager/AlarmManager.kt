/*
 * Schedules and cancels a one-shot wake-up alarm that broadcasts to EventSyncReceiver and carries
 * the retry count in the intent. Both methods build the broadcast PendingIntent with the same
 * target and request code 0, so cancelAlarm matches the alarm that setAlarm registered. With
 * FLAG_UPDATE_CURRENT, a later setAlarm updates the extras of the existing pending intent, and
 * AlarmManager replaces any alarm already set for it.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader.alarm_manager

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.work.WorkManager
import com.valrodex.libs.analytics.implementation.ALARM_JOB_RETRY
import com.valrodex.libs.analytics.implementation.WORKER_MAN_UNIQUE_SYNC_JOB_UUID

class AlarmManager(private val applicationContext: Context) : IAlarmManager {

    companion object {
        private const val logTag = "AlarmManager"
    }
    override fun setAlarm(retryCount: Int, delay: Long) {

        // Work queued under the shared unique sync id is cancelled first, so it does not run
        // alongside the alarm-driven sync.
        WorkManager.getInstance(applicationContext).cancelWorkById(WORKER_MAN_UNIQUE_SYNC_JOB_UUID)
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
        val intent = Intent(applicationContext, EventSyncReceiver::class.java)
        intent.putExtra(ALARM_JOB_RETRY, retryCount)
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            0,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        // RTC_WAKEUP fires at wall-clock time now plus delay and wakes the device, so a delay of
        // 8000 fires about eight seconds from now; set() lets the system defer delivery somewhat.
        alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent)
    }

    override fun cancelAlarm() {

        val intent = Intent(applicationContext, EventSyncReceiver::class.java)
        val alarmIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        val am = applicationContext.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
        am.cancel(alarmIntent)

    }
}
