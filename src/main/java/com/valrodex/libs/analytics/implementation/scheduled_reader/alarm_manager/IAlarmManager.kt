/*
 * Contract for setting a delayed sync alarm with a retry count and for cancelling it.
 */
package com.valrodex.libs.analytics.implementation.scheduled_reader.alarm_manager

interface IAlarmManager {

    fun setAlarm(retryCount: Int = 0, delay: Long)
    fun cancelAlarm()
}
