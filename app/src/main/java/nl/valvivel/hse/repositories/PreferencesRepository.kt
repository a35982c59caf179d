/*
 * Stores push and quiz settings in SharedPreferences and acts on them. The device-info check
 * compares the current push state with the last state the backend accepted. It sends the install
 * id and push state when the two differ or when forced. Quiz settings are saved as an enabled flag
 * and a frequency name; after saving, scheduleQuizIfNecessary schedules or cancels the quiz
 * notification to match.
 */
package nl.valvivel.hse.repositories

import android.content.Context
import android.content.SharedPreferences

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.push.Push

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import nl.valvivel.hse.api.Api
import nl.valvivel.hse.quiz.QuizNotificationHandler

import timber.log.Timber

private const val PREF_PUSH_NOTIFICATIONS_ENABLED = "push_notifications_enabled"
private const val PREF_QUIZ_ENABLED = "quiz_enabled"
private const val PREF_QUIZ_FREQUENCY = "quiz_frequency"

@Singleton
class PreferencesRepository @Inject constructor(
    internal val sharedPreferences: SharedPreferences,
    internal val api: Api
) {

    /**
     * Runs in GlobalScope without being awaited, so callers get no result. The blocking get()
     * calls on the push and install-id futures run on the IO dispatcher. The saved state defaults
     * to true, so a fresh install with push enabled sends nothing unless forced.
     */
    fun checkDeviceInfoAndUpdateIfNecessary(force: Boolean = false) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {

                // Only report to the backend when forced or when the push state changed since the last report
                val pushNotificationsEnabled = Push.isEnabled().get()
                val savedPushNotificationsEnabled = sharedPreferences.getBoolean(
                    PREF_PUSH_NOTIFICATIONS_ENABLED, true
                )
                if (force || pushNotificationsEnabled != savedPushNotificationsEnabled) {
                    val installId = AppCenter.getInstallId().get()
                    try {
                        api.updateDeviceInfo(installId.toString(), pushNotificationsEnabled).await()
                        // Saved only once the backend has it, so a failed report is repeated on
                        // the next check.
                        sharedPreferences.edit()
                            .putBoolean(
                                PREF_PUSH_NOTIFICATIONS_ENABLED,
                                pushNotificationsEnabled
                            )
                            .apply()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
        }
    }

    /**
     * Returns null until quiz settings have been saved once, which lets callers tell "never
     * chosen" apart from "disabled". The frequency falls back to WEEKLY if only the flag exists.
     */
    fun quizPreferences(): QuizPreference? {
        val hasSettings = sharedPreferences.contains(PREF_QUIZ_ENABLED)
        if (!hasSettings) {
            return null
        }
        val enabled = sharedPreferences.getBoolean(PREF_QUIZ_ENABLED, false)
        val frequency = QuizPreference.FREQUENCY.valueOf(
            sharedPreferences.getString(
                PREF_QUIZ_FREQUENCY,
                QuizPreference.FREQUENCY.WEEKLY.name
            )!!
        )
        return QuizPreference(enabled, frequency)
    }

    fun setQuizPreferences(context: Context, quizPreference: QuizPreference) {
        Timber.d("New quiz settings! => enabled? ${quizPreference.enabled}, frequency set to ${quizPreference.frequency}")
        sharedPreferences.edit()
            .putBoolean(PREF_QUIZ_ENABLED, quizPreference.enabled)
            .putString(PREF_QUIZ_FREQUENCY, quizPreference.frequency.name)
            .apply()
        scheduleQuizIfNecessary()
    }


    /**
     * Does nothing when no quiz settings have been saved.
     */
    fun scheduleQuizIfNecessary() {
        quizPreferences()?.let {
            if (it.enabled) {
                QuizNotificationHandler().scheduleNotification(it.frequency)
            } else {
                QuizNotificationHandler().cancel()
            }
        }
    }
}
