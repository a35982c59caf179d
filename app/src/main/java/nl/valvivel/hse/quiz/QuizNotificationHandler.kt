package nl.valvivel.hse.quiz

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import java.util.Calendar

import nl.cura.cursistenapp.R
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.reports.ReportsActivity
import nl.valvivel.hse.repositories.QuizPreference

import timber.log.Timber

/**
 * Actions
 */
private const val ACTION_QUIZ_NOTIFICATION = "ACTION_QUIZ_NOTIFICATION"

/**
 * Notification ID
 */
private const val QUIZ_NOTIFICATION = 1001

/**
 * Handles both the alarm broadcast and boot; boot re-runs scheduling because AlarmManager alarms
 * do not survive a reboot.
 */
class QuizNotificationHandler : BroadcastReceiver() {

    /**
     * onReceive's context goes unused; every call goes through the injected application context.
     */
    private val applicationContext: Context by lazy {
        injector.applicationContext()
    }

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("received action => %s", intent.action)

        when (intent.action) {
            ACTION_QUIZ_NOTIFICATION -> {
                showNotification()
            }
            Intent.ACTION_BOOT_COMPLETED -> {
                injector.preferencesRepository().scheduleQuizIfNecessary()
            }
        }
    }

    /**
     * Show a notification which will bring the user to the reports view with the
     * quiz question showed. So, an extra is passed with the intent.
     */
    private fun showNotification() {

        // Build a new intent that will navigate to the reports, but also
        // bring forward the quiz question.
        val intent = Intent(applicationContext, ReportsActivity::class.java)
                .putExtra(ReportsActivity.SHOW_QUIZ, true)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per notification and
        // refreshes its extras.
        val pendingIntent = PendingIntent.getActivity(
                applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Building the notification.
        val builder = NotificationCompat.Builder(applicationContext, getChannel())

        builder.setContentTitle(applicationContext.getString(R.string.quiz))
        builder.setContentText(applicationContext.getString(R.string.quiz_new_question))
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentIntent(pendingIntent)
        // Tapping the notification also dismisses it.
        builder.setAutoCancel(true)

        // The fixed ID makes a new quiz notification replace one still showing.
        val notification = builder.build()

        // Show the notification.
        NotificationManagerCompat.from(applicationContext).notify(QUIZ_NOTIFICATION, notification)
    }

    /**
     * Returns the channel for the notification. A channel is only required for
     * Build.VERSION >= O.
     */
    private fun getChannel(): String {
        // Recreating an existing channel is harmless, so this runs on every notification. The ID
        // must equal the returned "QUIZ".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channelName = applicationContext.getString(R.string.quiz)
            val description = applicationContext.getString(R.string.show_quiz_question)

            // Create the notification channel.
            val channel = NotificationChannel("QUIZ", channelName,
                            NotificationManager.IMPORTANCE_DEFAULT).also { channel ->
                        channel.description = description
                    }

            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager

            notificationManager.createNotificationChannel(channel)
        }

        // Below O the builder ignores the channel ID.
        return "QUIZ"
    }

    fun cancel() {
        val alarmManager = applicationContext
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Passes a PendingIntent from the same getter scheduleNotification uses: request code 0,
        // same receiver and action.
        alarmManager.cancel(pendingIntent)

        Timber.d("QuizNotificationHandler canceling!")
    }

    /**
     * Schedule a recurring local notification to pop a quiz question.
     */
    fun scheduleNotification(frequency: QuizPreference.FREQUENCY) {

        val alarmManager = applicationContext
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val calendar = Calendar.getInstance()
        // Only the hour is set; minutes and seconds keep the current time. At 15:42 the start is
        // today 12:42, already past, so it moves to tomorrow 12:42.
        calendar.set(Calendar.HOUR_OF_DAY, 12)
        if (calendar.timeInMillis < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1)

        // Set the appropriate interval based on the frequency.
        val interval = when (frequency) {
            QuizPreference.FREQUENCY.DAILY -> AlarmManager.INTERVAL_DAY
            // 7 × 86,400,000 ms = 604,800,000 ms.
            QuizPreference.FREQUENCY.WEEKLY -> AlarmManager.INTERVAL_DAY * 7
        }

        // Schedule a recurring event. setInexactRepeating lets the system shift delivery, so noon
        // is approximate; RTC_WAKEUP wakes the device.
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP, calendar.timeInMillis, interval, pendingIntent)

        Timber.d("QuizNotificationHandler scheduling!")
    }

    /**
     * Each read builds a new PendingIntent, and FLAG_CANCEL_CURRENT cancels any existing matching
     * one first.
     */
    private val pendingIntent: PendingIntent
        get() = PendingIntent.getBroadcast(
                applicationContext,
                0,
                Intent(applicationContext, QuizNotificationHandler::class.java)
                        .setAction(ACTION_QUIZ_NOTIFICATION),
                PendingIntent.FLAG_CANCEL_CURRENT
        )
}
