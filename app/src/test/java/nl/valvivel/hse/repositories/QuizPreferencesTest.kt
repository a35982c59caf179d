/*
 * Robolectric tests of the preferences repository's quiz choice. With nothing stored there is no
 * choice and no quiz alarm. Each stored choice leaves one alarm repeating daily or weekly, or
 * cancels it when the quiz is turned off.
 */
package nl.valvivel.hse.repositories

import android.app.AlarmManager

import nl.valvivel.hse.Backend
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.quiz.context
import nl.valvivel.hse.quiz.quizAlarms

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuizPreferencesTest {
    /**
     * A getter, so each use asks the injector again.
     */
    private val preferences get() = injector.preferencesRepository()

    /** The repository builds the app's Api, which reads api.url once: the backend must be up first. */
    @Before
    fun startBackend() {
        Backend.server
    }

    @Test
    fun withoutStoredChoiceNothingIsScheduled() {
        assertNull(preferences.quizPreferences())
        preferences.scheduleQuizIfNecessary()
        assertTrue(quizAlarms().isEmpty())
    }

    @Test
    fun storedChoiceSetsItsIntervalOrCancels() {
        preferences.setQuizPreferences(context, QuizPreference(true, QuizPreference.FREQUENCY.DAILY))
        assertEquals(AlarmManager.RTC_WAKEUP, quizAlarms().single().type)
        // One day: 86,400,000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY, quizAlarms().single().intervalMs)

        preferences.setQuizPreferences(context, QuizPreference(true, QuizPreference.FREQUENCY.WEEKLY))
        // single() also shows that the daily alarm was replaced, not joined by a second one.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, quizAlarms().single().intervalMs)
        assertEquals(QuizPreference.FREQUENCY.WEEKLY, preferences.quizPreferences()!!.frequency)

        // Turning off still stores a preference, with enabled false, while the alarm goes.
        preferences.setQuizPreferences(context, QuizPreference(false))
        assertFalse(preferences.quizPreferences()!!.enabled)
        assertTrue(quizAlarms().isEmpty())
    }
}
