/*
 * Tests the quiz tab, its settings dialog, reminder alarms and the boot receiver. Answers are
 * checked through the backend's list of received answers. Reminders are checked through
 * AlarmManager's scheduled alarms, narrowed to those aimed at QuizNotificationHandler, and the
 * notification through NotificationManager. Preferences are written through the preferences
 * repository, which the tests expect to schedule or cancel the alarm as a side effect. idle()
 * drains the main looper so posted UI work and broadcasts finish before each assertion.
 */
package nl.valvivel.hse.quiz

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import nl.cura.cursistenapp.R
import nl.valvivel.hse.Backend
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.logIn
import nl.valvivel.hse.reports.ReportsActivity
import nl.valvivel.hse.repositories.QuizPreference
import nl.valvivel.hse.runFor
import nl.valvivel.hse.waitFor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val context: Application get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The alarms whose broadcast goes to the quiz reminder. */
fun quizAlarms() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.component?.className == QuizNotificationHandler::class.java.name }

@RunWith(RobolectricTestRunner::class)
class QuizTest {
    @Before
    fun startBackend() {
        Backend.server
    }

    /** The answers the backend received (the stand-in keeps them in a private list). */
    private fun sentAnswers() = Backend.state<List<Map<String, Any>>>("quizAnswers")

    /**
     * The resource id the background was made from, or null when none is set; rows not involved in
     * an answer have none.
     */
    private fun backgroundOf(view: View) = view.background?.let { shadowOf(it).createdFromResId }

    @Test
    fun quizTabTakesOneAnswerThenShowsNextQuestion() {
        logIn()
        val activity = Robolectric.buildActivity(ReportsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.menuQuiz).performClick()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Waits for three answer rows; pager child 0 is the question on screen.
        waitFor { pager.findViewById<LinearLayout>(R.id.answersLayout)?.childCount == 3 }
        val page = pager.getChildAt(0)
        val answers = page.findViewById<LinearLayout>(R.id.answersLayout).let { list -> List(list.childCount) { list.getChildAt(it) } }
        assertEquals(listOf("A", "B", "C"), answers.map { it.findViewById<TextView>(R.id.answerCode).text.toString() })
        // The right answers as seeded in stubs/server/seed.json.
        val right = mapOf("Wat doe je als eerste bij een ongeval?" to 0, "Welke kleur heeft een nooduitgangbord?" to 1,
                "Wanneer draag je gehoorbescherming?" to 2)[page.findViewById<TextView>(R.id.question).text.toString()]!!
        // The next index round the three: right 2 gives wrong 0, and the untouched row is 3 − 2 −
        // 0 = 1.
        val wrong = (right + 1) % 3
        // The count before answering, so only the new answer is checked.
        val sent = sentAnswers().size

        answers[wrong].performClick()
        assertEquals(R.drawable.wrong_answer_background, backgroundOf(answers[wrong]))
        assertEquals(R.drawable.correct_answer_background, backgroundOf(answers[right]))
        assertNull(backgroundOf(answers[3 - right - wrong]))
        assertEquals(R.drawable.wrong_answer, shadowOf(page.findViewById<ImageView>(R.id.resultIcon).drawable).createdFromResId)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.nextQuestion).visibility)
        waitFor { sentAnswers().size == sent + 1 }
        // Indexes become letter codes, e.g. wrong 0 and right 2 give A and C.
        assertEquals("ABC"[wrong].toString() to "ABC"[right].toString(), sentAnswers().last().let { it["givenAnswer"] to it["correctAnswer"] })

        // A second tap changes no background and sends nothing, because a question takes one
        // answer only.
        answers[right].performClick()
        idle()
        assertEquals(R.drawable.correct_answer_background, backgroundOf(answers[right]))
        assertEquals(R.drawable.wrong_answer_background, backgroundOf(answers[wrong]))
        assertEquals(sent + 1, sentAnswers().size)

        page.findViewById<View>(R.id.nextQuestion).performClick()
        idle()
        val next = pager.getChildAt(0)
        // The next question is a new page view, with its next button hidden again.
        assertNotSame(page, next)
        assertEquals(3, next.findViewById<LinearLayout>(R.id.answersLayout).childCount)
        assertEquals(View.GONE, next.findViewById<View>(R.id.nextQuestion).visibility)
    }

    @Test
    fun anEmptyQuizShowsAnEmptyPageAndNoError() {
        logIn()
        // The backend's live question list. Clearing it empties the quiz for this test, and
        // finally puts the questions back for other tests.
        val quiz = Backend.state<MutableList<Any>>("quiz")
        val questions = quiz.toList()
        quiz.clear()
        try {
            val activity = Robolectric.buildActivity(ReportsActivity::class.java).setup().get()
            val viewModel = ViewModelProviders.of(activity).get(QuizViewModel::class.java)
            // Gives the view model two seconds to load the empty quiz before the tab opens.
            runFor(2)
            activity.findViewById<View>(R.id.menuQuiz).performClick()
            idle()
            assertEquals(0, activity.findViewById<ViewPager>(R.id.viewPager).findViewById<LinearLayout>(R.id.answersLayout).childCount)
            assertNull(viewModel.error.value)
        } finally {
            quiz.addAll(questions)
        }
    }

    @Test
    fun settingsShowStoredChoiceSaveAppliesItCancelChangesNothing() {
        logIn()
        val preferences = injector.preferencesRepository()
        preferences.setQuizPreferences(context, QuizPreference(true, QuizPreference.FREQUENCY.WEEKLY))
        val activity = Robolectric.buildActivity(ReportsActivity::class.java).setup().get()
        // Each call reopens the dialog from the menu and finds it by its tag.
        fun open(): View {
            activity.findViewById<View>(R.id.menuQuizSettings).performClick()
            idle()
            return (activity.supportFragmentManager.findFragmentByTag("quiz_settings") as DialogFragment).requireView()
        }

        var dialog = open()
        assertTrue(dialog.findViewById<Switch>(R.id.quizEnabledSwitch).isChecked)
        assertEquals("Weekly", dialog.findViewById<Spinner>(R.id.spinner).selectedItem)
        // Toggle then cancel: the stored choice and its single alarm must stay.
        dialog.findViewById<Switch>(R.id.quizEnabledSwitch).performClick()
        dialog.findViewById<View>(R.id.cancel).performClick()
        idle()
        assertTrue(preferences.quizPreferences()!!.enabled)
        assertEquals(1, quizAlarms().size)

        dialog = open()
        dialog.findViewById<Switch>(R.id.quizEnabledSwitch).performClick()
        // Index 0 is daily, as the assertion after saving expects.
        dialog.findViewById<Spinner>(R.id.spinner).setSelection(0)
        dialog.findViewById<View>(R.id.save).performClick()
        idle()
        assertFalse(preferences.quizPreferences()!!.enabled)
        assertEquals(QuizPreference.FREQUENCY.DAILY, preferences.quizPreferences()!!.frequency)
        // Disabling removes the reminder alarm.
        assertTrue(quizAlarms().isEmpty())
    }

    @Test
    fun reminderNotificationOpensTheQuizTab() {
        logIn()
        // Enabled with the default frequency; storing it schedules the alarm fired below.
        injector.preferencesRepository().setQuizPreferences(context, QuizPreference(true))
        // single() also asserts exactly one quiz alarm.
        quizAlarms().single().operation!!.send()
        idle()
        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .allNotifications.single()
        notification.contentIntent!!.send()
        // The notification's intent started an activity from the application context.
        val intent = shadowOf(context).nextStartedActivity
        val activity = Robolectric.buildActivity(ReportsActivity::class.java, intent).setup().get()
        assertTrue(activity.findViewById<ViewPager>(R.id.viewPager).adapter is QuizAdapter)
        // The chevron's label names the quiz tab.
        assertEquals(context.getString(R.string.quiz), activity.findViewById<CheckBox>(R.id.chevron).text)
    }

    @Test
    fun bootSchedulesTheStoredChoiceAgain() {
        injector.preferencesRepository().setQuizPreferences(context, QuizPreference(true, QuizPreference.FREQUENCY.WEEKLY))
        // A reboot clears all alarms.
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(quizAlarms().single().operation)
        // The receiver must reschedule from the stored preference.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        // Weekly means 86,400,000 ms × 7 = 604,800,000 ms between reminders.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, quizAlarms().single().intervalMs)
    }
}
