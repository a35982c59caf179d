@file:JvmName("AlarmReceiverKt")

package nl.valvivel.hse.reports

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import nl.valvivel.hse.architecture.injector

private const val PREF_ALARM_TRIGGER_TIME = "pref_alarm_trigger_time"
private const val PENDING_REPORTS_CHANNEL_ID = "PENDING_REPORTS_CHANNEL_ID"
/**
 * Read once when this file's class is loaded, so the injector must be ready before either the
 * alarm or the receiver is used.
 */
internal val sharedPreferences: SharedPreferences = injector.sharedPreferences()

fun setPendingReportsAlarm(
    context: Context,
    set: Boolean
) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    // Same request code and intent in both branches, so cancel matches the alarm that was set.
    val alarmIntent = PendingIntent.getBroadcast(
        context,
        0,
        Intent(context, AlarmReceiver::class.java),
        PendingIntent.FLAG_ONE_SHOT
    )

    if (set) {
        // enable alarm; the stored time is on the wall clock, so it still holds after a restart
        val time = sharedPreferences.getLong(PREF_ALARM_TRIGGER_TIME,System.currentTimeMillis() + AlarmManager.INTERVAL_DAY)
        sharedPreferences.edit().putLong(PREF_ALARM_TRIGGER_TIME, time).apply()
        alarmManager.set(
            AlarmManager.RTC_WAKEUP, time,
            alarmIntent
        )


    } else {
        // disable alarm
        alarmManager.cancel(alarmIntent)
        sharedPreferences.edit().remove(PREF_ALARM_TRIGGER_TIME).apply()
    }
}
