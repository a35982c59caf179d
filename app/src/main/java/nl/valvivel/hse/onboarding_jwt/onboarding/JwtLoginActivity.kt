/*
 * Runs an email-based login screen on top of AuthorizeViewModel. The button starts a login, or
 * stops polling if a login is already waiting, and a remembered email refills the field and starts
 * a login automatically. The view model's isPolling state swaps the screen between the login and
 * pending layouts. When isLoggedIn turns true, the screen opens ReportsActivity and closes itself.
 * Errors stop polling and show either a dialog for an unknown email or a snackbar.
 */
package nl.valvivel.hse.onboarding_jwt.onboarding

import android.content.Intent
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes

import kotlinx.android.synthetic.main.activity_login_jwt.*

import nl.cura.cursistenapp.R
import nl.valvivel.course_app.onboarding.AuthorizeViewModel
import nl.valvivel.hse.architecture.BaseActivity
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.reports.ReportsActivity

class JwtLoginActivity : BaseActivity() {

    /**
     * Keeps a second unknown-user dialog from opening while one is on screen; the OK button and
     * the dialog's dismissal clear it again.
     */
    private var errorShowing = false

    /**
     * Holds the last email that started a login; onCreate reads it back to refill the field.
     */
    private val authorizationRepository = injector.authorizationRepository()

    private val viewModel: AuthorizeViewModel by lazy {
        // The first access creates the view model and passes it to setErrorHandler.
        ViewModelProviders.of(this).get(AuthorizeViewModel::class.java).also {
            setErrorHandler(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_jwt)

        // Starts App Center analytics and crash reporting each time this activity is created.
        AppCenter.start(application, "<APP_CENTER_APP_SECRET>",
                Analytics::class.java, Crashes::class.java)

        loginButton.setOnClickListener {

            closeKeyboard(it)

            // If active, stop polling.
            if (viewModel.isPolling.value == true) {
                viewModel.stopPolling()
            } else {
                val emailAddress = email.text.toString()
                // login reports whether a login actually began, so only an accepted address is
                // saved, and it is saved trimmed.
                val loginStarted = viewModel.login(emailAddress)

                if (loginStarted)
                    authorizationRepository.email = emailAddress.trim()
            }
        }

        // Refill the email field with the previously used email address.
        authorizationRepository.email?.let { emailAddress ->
            email.setText(emailAddress)

            // Automatically start login.
            viewModel.login(emailAddress)
        }

        viewModel.isPolling.observe(this, Observer {
            // A null value counts as not polling.
            updateUI(it == true)
        })

        viewModel.isLoggedIn.observe(this, Observer {
            if (it == true) {
                // Move to the reports view.
                startActivity(Intent(this, ReportsActivity::class.java))
                // Finishing stops Back from returning to the login screen.
                finish()
            }
        })
    }

    private fun updateUI(isPolling: Boolean) {

        // Animates the constraint changes applied below.
        TransitionManager.beginDelayedTransition(constraintLayout)

        ConstraintSet().also { constraintSet ->

            // Enable or disable the email field.
            email.isEnabled = !isPolling

            if (isPolling) {
                // Copies only the constraints from this layout onto the existing views, so the
                // same widgets move instead of being replaced.
                constraintSet.clone(this, R.layout.activity_pending)
                loginButton.setText(R.string.cancel_validation_button)
            } else {
                constraintSet.clone(this, R.layout.activity_login_jwt)
                loginButton.setText(R.string.login_button)
            }

            constraintSet.applyTo(constraintLayout)
        }

    }

    override fun onErrorOccurred(error: ErrorCodes) {
        // Polling stops for every error, before it is shown.
        viewModel.stopPolling()

        // Any other error, or an unknown email while the dialog is already open, falls through to
        // a short snackbar.
        if (!errorShowing && error == ErrorCodes.ERROR_EMAIL_NOT_FOUND) {

            errorShowing = true

            AlertDialog.Builder(this)
                    .setTitle(R.string.login_error)
                    .setMessage(R.string.message_unknown_user)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        errorShowing = false
                    }
                    .setOnDismissListener { errorShowing = false }
                    .show()
        } else {
            Snackbar.make(constraintLayout, error.errorMessage, Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun showBusy(busy: Boolean) {
        if (busy) {
            // Disabling the button while busy stops a second login from starting.
            loginButton.isEnabled = false
            busySpinner.visibility = View.VISIBLE
        } else {
            loginButton.isEnabled = true
            busySpinner.visibility = View.GONE
        }
    }
}
