/*
 * Robolectric tests of the quiz question that a ReportsActivity asks after login. answer() checks
 * that the newest dialog shows the given string resource, then presses one of its buttons. One
 * test accepts and chooses the positive button of the frequency dialog, then checks the stored
 * preference and the single quiz alarm's interval. The other test declines, then builds a second
 * ReportsActivity and checks that no further dialog is shown.
 */
package nl.valvivel.hse.reports

import android.app.AlarmManager
import android.content.DialogInterface
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import nl.cura.cursistenapp.R
import nl.valvivel.hse.Backend
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.logIn
import nl.valvivel.hse.quiz.context
import nl.valvivel.hse.quiz.idle
import nl.valvivel.hse.quiz.quizAlarms
import nl.valvivel.hse.repositories.QuizPreference

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QuizParticipationTest {
    @Before
    fun startBackend() {
        Backend.server
    }

    /** Presses a button of the latest dialog, which must ask message. */
    private fun answer(message: Int, button: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Compares against the resource text, so the message check follows the app's own strings.
        assertEquals(context.getString(message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun yesWeeklyStoresChoiceAndSetsReminder() {
        logIn()
        Robolectric.buildActivity(ReportsActivity::class.java).setup()
        answer(R.string.participate_to_quiz, DialogInterface.BUTTON_POSITIVE)
        // The positive button of the daily-or-weekly dialog picks weekly, as the asserts below
        // show.
        answer(R.string.quiz_daily_or_weekly, DialogInterface.BUTTON_POSITIVE)
        val preference = injector.preferencesRepository().quizPreferences()!!
        assertTrue(preference.enabled)
        assertEquals(QuizPreference.FREQUENCY.WEEKLY, preference.frequency)
        // One week: 86,400,000 ms times 7 is 604,800,000 ms, set on exactly one alarm.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, quizAlarms().single().intervalMs)
    }

    @Test
    fun noThanksStoresQuizOffAndIsNotAskedAgain() {
        logIn()
        Robolectric.buildActivity(ReportsActivity::class.java).setup()
        answer(R.string.participate_to_quiz, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(injector.preferencesRepository().quizPreferences()!!.enabled)
        assertTrue(quizAlarms().isEmpty())
        // Counting shown dialogs before and after a second start proves that the declined question
        // is not shown again.
        val shown = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(ReportsActivity::class.java).setup()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}
