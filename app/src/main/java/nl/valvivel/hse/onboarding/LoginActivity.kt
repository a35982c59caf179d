/*
 * Entry screen that signs the user in through ADAL and then shows or opens the report screens. In
 * non-JWT builds, onCreate sets up App Center push, wires the buttons and, when online, tries a
 * silent token request; offline it goes straight to showReports. Both the silent and interactive
 * requests report to one LoginCallback, which calls showReports on success or showLogin on
 * failure. onActivityResult passes results to authenticationContext so the interactive flow can
 * finish. Build flags choose between fading in options and opening reports directly.
 */
package nl.valvivel.hse.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.microsoft.aad.adal.PromptBehavior
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.push.Push
import com.microsoft.appcenter.push.PushListener
import com.microsoft.appcenter.push.PushNotification
import nl.valvivel.android.HseApp.BuildConfig
import nl.valvivel.android.HseApp.R
import nl.valvivel.hse.architecture.BaseActivity
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.architecture.REDIRECT_URL
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.createreport.CreateReportActivity
import nl.valvivel.hse.extensions.dpToPx
import nl.valvivel.hse.onboarding_jwt.onboarding.JwtLoginActivity
import nl.valvivel.hse.reports.ReportsActivity
import nl.valvivel.hse.repositories.AuthorizationRepository
import nl.valvivel.hse.repositories.PreferencesRepository
import timber.log.Timber

class LoginActivity : BaseActivity(), PushListener {

    override fun showBusy(busy: Boolean) {

    }

    /**
     * Public so LoginCallback can store the token and email and refresh device info through them.
     */
    val authorizationRepository: AuthorizationRepository = injector.authorizationRepository()
    val preferencesRepository: PreferencesRepository = injector.preferencesRepository()

    /**
     * Resolved on first use, which must come after setContentView in onCreate.
     */
    private val goToNewReport by lazy {
        findViewById<View>(R.id.goToNewReport)
    }

    /**
     * One callback instance serves both the interactive and the silent token requests.
     */
    private val callback = LoginCallback(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // JWT builds never show this layout; returning skips setContentView and all setup below.
        if (BuildConfig.HAS_JWT_LOGIN) {
            startActivity(Intent(this, JwtLoginActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_login)

        // The push listener is registered before App Center starts with the Push, Analytics and
        // Crashes services.
        Push.setListener(this)
        AppCenter.start(application, "APPCENTER_APP_SECRET_PLACEHOLDER",
                Push::class.java, Analytics::class.java, Crashes::class.java)

        // Interactive sign-in with PromptBehavior.Auto; the result reaches callback after
        // onActivityResult forwards it.
        findViewById<Button>(R.id.loginButton).setOnClickListener {
            authenticationContext.acquireToken(this, "https://hse-tenant.example/RESOURCE_ID_PLACEHOLDER", "AZURE_CLIENT_ID_PLACEHOLDER", REDIRECT_URL, "", PromptBehavior.Auto, null, callback)
        }

        // Listeners are wired before the connectivity check, so the performClick in showReports
        // also works on the offline path.
        findViewById<View>(R.id.goToReports).setOnClickListener {
            startActivity(Intent(this, ReportsActivity::class.java))
        }

        goToNewReport.setOnClickListener {
            startActivity(Intent(this, CreateReportActivity::class.java))
        }

        findViewById<TextView>(R.id.version).text = "${getString(R.string.version)} 1.0.3"

        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // This can be null with no network; the check below treats null the same as disconnected.
        val activeNetwork = connMgr.activeNetworkInfo
        // Without a connection, skip the login and go straight to the reports
        if (activeNetwork?.isConnectedOrConnecting != true) {
            showReports()
            return
        }
        // Tries cached credentials without UI; callback then shows reports on success or the login
        // button on failure.
        authenticationContext.acquireTokenSilentAsync(
                "https://hse-tenant.example/RESOURCE_ID_PLACEHOLDER", "AZURE_CLIENT_ID_PLACEHOLDER", null, callback)
    }

    /**
     * With SHOW_OPTIONS_ON_LOGIN, both navigation buttons fade in from alpha 0 and login is
     * removed; otherwise a simulated tap on goToReports opens ReportsActivity through its click
     * listener.
     */
    internal fun showReports() {
        if (BuildConfig.SHOW_OPTIONS_ON_LOGIN) {
            findViewById<View>(R.id.goToReports).visibility = View.VISIBLE
            findViewById<View>(R.id.goToReports).alpha = 0f
            findViewById<View>(R.id.goToReports).animate().alpha(1f)
            goToNewReport.visibility = View.VISIBLE
            goToNewReport.alpha = 0f
            goToNewReport.animate().alpha(1f)
            findViewById<Button>(R.id.loginButton).visibility = View.GONE
        } else {
            findViewById<View>(R.id.goToReports).performClick()
        }
    }

    internal fun showLogin() {
        if (BuildConfig.HAS_ANIMATED_LOGIN) {
            // Cloned from the current layout so only the icon margin, its bottom constraint and
            // the two visibilities change.
            val constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(R.id.constraintLayout))
            constraintSet.setMargin(R.id.icon, ConstraintSet.TOP, 80.dpToPx)
            constraintSet.clear(R.id.icon, ConstraintSet.BOTTOM)
            constraintSet.setVisibility(R.id.loginDescription, View.VISIBLE)
            constraintSet.setVisibility(R.id.loginButton, View.VISIBLE)

            //Play a simple transition
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.constraintLayout))
            // Applying after beginDelayedTransition lets the layout animate from the old
            // constraints to these.
            constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.constraintLayout))
        } else {
            // INVISIBLE keeps the buttons' layout space while the login button fades in from alpha
            // 0.
            findViewById<View>(R.id.goToReports).visibility = View.INVISIBLE
            goToNewReport.visibility = View.INVISIBLE
            findViewById<Button>(R.id.loginButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.loginButton).alpha = 0f
            findViewById<Button>(R.id.loginButton).animate().alpha(1f)
        }
    }

    /**
     * Needed for ADAL to finish the interactive acquireToken flow started by the login button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        authenticationContext.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Title and message are null when the notification is null; the single button just dismisses.
     */
    override fun onPushNotificationReceived(activity: Activity, pushNotification: PushNotification?) {
        AlertDialog.Builder(activity)
                .setTitle(pushNotification?.title)
                .setMessage(pushNotification?.message)
                .setPositiveButton("ok", null).show()
    }

    /**
     * Errors are only logged, not shown to the user.
     */
    override fun onErrorOccurred(error: ErrorCodes) {
        Timber.e(getString(error.errorMessage))
    }
}
