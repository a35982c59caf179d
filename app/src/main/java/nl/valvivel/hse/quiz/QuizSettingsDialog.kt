/*
 * Shows a dialog where the user can switch the quiz on or off and choose how often it runs. When
 * the view is built, the stored preference fills in the switch and the spinner. The spinner lists
 * the translated names of every FREQUENCY value in enum order. On save, the selected text is
 * matched back to an enum value and written through the repository; cancel closes the dialog
 * without writing anything.
 */
package nl.valvivel.hse.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch

import androidx.fragment.app.DialogFragment

import nl.cura.cursistenapp.R
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.repositories.PreferencesRepository
import nl.valvivel.hse.repositories.QuizPreference

class QuizSettingsDialog : DialogFragment() {
    private val preferencesRepository: PreferencesRepository = injector.preferencesRepository()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val quizPreference = preferencesRepository.quizPreferences()
        val view = inflater.inflate(R.layout.quiz_settings, container, false)

        val spinnerDropDownList = QuizPreference.FREQUENCY.values().map { getString(it.translatedString) }
        val spinnerAdapter =
            ArrayAdapter(view.context, android.R.layout.simple_spinner_item, spinnerDropDownList)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val spinner = view.findViewById<Spinner>(nl.valvivel.android.HseApp.R.id.spinner)
        spinner.adapter = spinnerAdapter

        view.findViewById<Switch>(nl.valvivel.android.HseApp.R.id.quizEnabledSwitch).run {
            // When no preference is stored, the switch starts off.
            isChecked = quizPreference?.enabled ?: false
        }

        // The stored frequency is turned into its translated text so it can be looked up in the
        // same list that fills the spinner, which makes the index match the spinner position.
        val selectedFrequencyName = quizPreference?.frequency?.let { getString(it.translatedString) }
        selectedFrequencyName?.let { frequency ->
            view.findViewById<Spinner>(nl.valvivel.android.HseApp.R.id.spinner).run {
                setSelection(spinnerDropDownList.indexOf(frequency))
            }
        }

        view.findViewById<Button>(nl.valvivel.android.HseApp.R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<Button>(nl.valvivel.android.HseApp.R.id.save).setOnClickListener { saveSettingsAndDismiss() }

        return view
    }

    private fun saveSettingsAndDismiss() {
        // After the view has been destroyed, view is null, so nothing is saved and the dialog is
        // not dismissed.
        view?.let { scopedView ->
            val context = scopedView.context
            val isEnabled = scopedView.findViewById<Switch>(nl.valvivel.android.HseApp.R.id.quizEnabledSwitch).isChecked
            // The spinner text is mapped back to an enum value by comparing translations. If two
            // values share a translation, the first in enum order wins. If none matches, DAILY is
            // used.
            val selectedFrequency = QuizPreference.FREQUENCY.values().find { frequency ->
                val translated = getString(frequency.translatedString)
                translated == scopedView.findViewById<Spinner>(nl.valvivel.android.HseApp.R.id.spinner).selectedItem.toString()
            } ?: QuizPreference.FREQUENCY.DAILY

            preferencesRepository.setQuizPreferences(
                context,
                QuizPreference(
                    isEnabled,
                    selectedFrequency
                )
            )
            dismiss()
        }
    }
}
