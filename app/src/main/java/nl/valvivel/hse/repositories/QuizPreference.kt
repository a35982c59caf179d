/*
 * Holds a quiz on/off choice and its frequency; each frequency links to a display string resource.
 */
package nl.valvivel.hse.repositories

import nl.cura.cursistenapp.R

class QuizPreference(
    val enabled: Boolean,
    val frequency: FREQUENCY = FREQUENCY.DAILY
) {
    enum class FREQUENCY(val translatedString: Int) {
        DAILY(R.string.quiz_daily),
        WEEKLY(R.string.quiz_weekly)
    }
}
