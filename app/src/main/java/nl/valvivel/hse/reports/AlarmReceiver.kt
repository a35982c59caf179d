/*
 * Schedules a one-time reminder a day after it is first enabled, and posts a notification that
 * opens the user's own reports when it fires. setPendingReportsAlarm stores the trigger time in
 * shared preferences and registers a wake-up alarm whose broadcast reaches AlarmReceiver. The
 * receiver clears that time, creates the channel on Android O and later, then posts the
 * notification. Enabling again before the alarm fires reuses the stored time, so repeated calls
 * don't push the reminder back.
 */
package nl.valvivel.hse.reports

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import nl.cura.cursistenapp.R
import nl.valvivel.hse.architecture.injector

private const val PREF_ALARM_TRIGGER_TIME = "pref_alarm_trigger_time"
/**
 * Used both to create the channel and to build the notification, so the two must stay the same.
 */
private const val PENDING_REPORTS_CHANNEL_ID = "PENDING_REPORTS_CHANNEL_ID"
/**
 * Read once, when this file's top-level code is first used, so the injector must be ready before
 * either the alarm or the receiver is used.
 */
internal val sharedPreferences: SharedPreferences = injector.sharedPreferences()

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent?
    ) {
        // Clears the stored trigger time, so the next enabling of the alarm schedules a fresh day
        // from now instead of reusing this passed time.
        sharedPreferences.edit().remove(PREF_ALARM_TRIGGER_TIME).apply()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createChannel(context, notificationManager)
        // The fixed id 0 makes a new reminder replace any earlier one still shown.
        notificationManager.notify(0, createNotification(context))
    }

    private fun createChannel(
        context: Context,
        notificationManager: NotificationManager
    ) {
        // Channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.pending_reports_channel)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(PENDING_REPORTS_CHANNEL_ID, name, importance)
            mChannel.setShowBadge(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    private fun createNotification(context: Context): Notification {
        val extras = Bundle()
        extras.putBoolean(ReportsActivity.SHOW_MINE, true)
        // FLAG_CANCEL_CURRENT drops any earlier intent with this request code, so the SHOW_MINE
        // extra is always fresh. SINGLE_TOP lets a ReportsActivity already on top take the intent
        // instead of stacking a second copy.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, ReportsActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtras(extras),
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val longStyle =
            NotificationCompat.BigTextStyle(
                NotificationCompat.Builder(context, PENDING_REPORTS_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.notification_title_unsend_reports))
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setContentText(context.getString(R.string.notification_message_unsend_reports))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
            )
                .setBigContentTitle(context.getString(R.string.notification_title_unsend_reports))
                .bigText(context.getString(R.string.notification_message_unsend_reports))
        // The expanded style repeats the same title and shows the full message text.
        return longStyle.build()!!
    }
}

/**
 * Passing true schedules the alarm or keeps the pending one; passing false cancels it and forgets
 * its time.
 */
fun setPendingReportsAlarm(
    context: Context,
    set: Boolean
) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    // Both branches build an equal PendingIntent (same component and request code), which lets
    // cancel find the alarm set earlier.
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
        // Setting with the same PendingIntent replaces any earlier alarm, and from API 19 the
        // system may deliver it later than the time given.
        alarmManager.set(
            AlarmManager.RTC_WAKEUP, time,
            alarmIntent
        )


    } else {
        // disable alarm
        alarmManager.cancel(alarmIntent)
        // Removing the time makes the next enable start a new full day from then.
        sharedPreferences.edit().remove(PREF_ALARM_TRIGGER_TIME).apply()
    }
}
