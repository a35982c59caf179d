/*
 * Exercises e-mail login. JwtLoginActivity checks the address and asks the backend to authorise
 * it. It then polls while waiting for the validation link and starts ReportsActivity once a token
 * is stored in the authorisation repository. Tests open the validation link themselves with a GET
 * to the local backend and check the repository's email, authorisationId and accessToken. One test
 * swaps the backend for a server that always answers 500, and restores it on the same port
 * afterwards.
 */
package nl.valvivel.hse.onboarding

import android.app.Activity
import android.widget.Button
import android.widget.EditText

import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress

import kotlinx.coroutines.runBlocking

import nl.cura.cursistenapp.R
import nl.valvivel.hse.Backend
import nl.valvivel.hse.resetSnackbars
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.runFor
import nl.valvivel.hse.onboarding_jwt.onboarding.JwtLoginActivity
import nl.valvivel.hse.reports.ReportsActivity
import nl.valvivel.hse.shownTexts
import nl.valvivel.hse.waitFor

import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A getter, so every read goes through the current injector.
     */
    private val repository get() = injector.authorizationRepository()

    @Before
    fun startBackend() {
        Backend.server
        resetSnackbars()
    }

    private fun login(email: String): JwtLoginActivity {
        val activity = Robolectric.buildActivity(JwtLoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email).setText(email)
        activity.findViewById<Button>(R.id.loginButton).performClick()
        return activity
    }

    /**
     * Searches every text shown under the window's decor view.
     */
    private fun Activity.shows(text: Int) = shownTexts(window.decorView).contains(getString(text))

    /**
     * Robolectric's nextStartedActivity removes the intent from its queue, so a started activity
     * is seen by one call only.
     */
    private fun Activity.startedReports() = shadowOf(this).nextStartedActivity?.component?.className == ReportsActivity::class.java.name

    private fun openLastValidationLink() {
        // The authorisation id must already be stored. The response is closed so the connection is
        // released.
        OkHttpClient().newCall(Request.Builder().url("http://localhost:${Backend.server.port()}/validate/${repository.authorisationId}").build()).execute().close()
    }

    @Test
    fun launcherOpensEmailLogin() {
        val launcher = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // LoginActivity only forwards to e-mail login and finishes.
        assertEquals(JwtLoginActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun malformedOrEmptyAddressIsRefusedWithoutRequest() {
        // Empty, missing domain and an inner space: each must show no_valid_email and store
        // neither id nor address.
        for (address in listOf("", "jan@", "jan example.nl")) {
            val activity = login(address)
            waitFor { activity.shows(R.string.no_valid_email) }
            assertNull(repository.authorisationId)
            assertNull(repository.email)
        }
    }

    @Test
    fun unknownAddressShowsUnknownUserDialog() {
        login("nobody@example.nl")
        // The dialog appears only after the backend's answer, hence the wait.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains(injector.applicationContext().getString(R.string.message_unknown_user)))
        assertNull(repository.authorisationId)
    }

    private fun loginThroughValidation(email: String): JwtLoginActivity {
        val activity = login(email)
        // The button turning into a cancel button marks the pending state, and the field locks
        // while it lasts.
        waitFor { activity.findViewById<Button>(R.id.loginButton).text == activity.getString(R.string.cancel_validation_button) }
        assertFalse(activity.findViewById<EditText>(R.id.email).isEnabled)
        // Four seconds of polling without validation must not log in.
        runFor(4)
        assertFalse(activity.startedReports())
        openLastValidationLink()
        waitFor { activity.startedReports() }
        return activity
    }

    @Test
    fun knownAddressWaitsForValidationThenLogsIn() {
        assertTrue(loginThroughValidation("jan@example.nl").isFinishing)
        assertEquals("jan@example.nl", repository.email)
        // The stored token goes with later calls: the backend answers 401 without it.
        assertEquals("Jan", runBlocking { injector.api().getStudentDetails().await() }.name)
    }

    @Test
    fun addressWithSpacesAroundLogsInAsTheTrimmedAddress() {
        // Surrounding spaces are removed before the address is used and stored.
        loginThroughValidation(" jan@example.nl ")
        assertEquals("jan@example.nl", repository.email)
    }

    @Test
    fun cancelWhilePendingStopsPolling() {
        val activity = login("jan@example.nl")
        waitFor { activity.findViewById<Button>(R.id.loginButton).text == activity.getString(R.string.cancel_validation_button) }
        // Tapping the button again while pending cancels the validation.
        activity.findViewById<Button>(R.id.loginButton).performClick()
        assertEquals(activity.getString(R.string.login_button), activity.findViewById<Button>(R.id.loginButton).text)
        assertTrue(activity.findViewById<EditText>(R.id.email).isEnabled)
        // Validating after the cancel must not log in within four seconds, because polling has
        // stopped.
        openLastValidationLink()
        runFor(4)
        assertFalse(activity.startedReports())
        assertNull(repository.accessToken)
    }

    @Test
    fun nextLaunchLogsInWithTheStoredAddress() {
        loginThroughValidation("sanne@example.nl")
        // Clearing only the token keeps the address and id, as at the next launch.
        repository.accessToken = null
        val activity = Robolectric.buildActivity(JwtLoginActivity::class.java).setup().get()
        assertEquals("sanne@example.nl", activity.findViewById<EditText>(R.id.email).text.toString())
        // The stored authorisation id goes straight to /login, with no validation to wait for.
        waitFor(2) { activity.startedReports() }
        assertTrue(repository.accessToken != null)
    }

    @Test
    fun failedRequestsShowTheUnknownError() {
        // A failed /login: the stored authorisation was never validated for this device.
        repository.authorisationId = "unknown"
        val loginFailed = login("jan@example.nl")
        // It then falls through to a new authorization, which stores its id.
        waitFor { loginFailed.shows(R.string.unknown_error) && repository.authorisationId != "unknown" }
        assertNull(repository.accessToken)
        // Another HTTP error than 404 from authorize.
        repository.authorisationId = null
        // The port is saved so the failing server can bind it and the backend can return there.
        val port = Backend.server.port()
        Backend.server.stop()
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        // Every path answers 500; a length of -1 means no response body.
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        try {
            val activity = login("jan@example.nl")
            waitFor { activity.shows(R.string.unknown_error) }
            // A failed authorize stores no id.
            assertNull(repository.authorisationId)
        } finally {
            failing.stop(0)
            Backend.restart(port)
        }
    }
}
