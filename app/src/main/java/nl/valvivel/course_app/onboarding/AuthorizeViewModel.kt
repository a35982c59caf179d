/*
 * Signs a student in by email: it checks the address, tries a direct login with a stored
 * authorization id, and otherwise requests authorization and then logs in or polls until the
 * device is validated. Progress and results reach the UI through LiveData: showBusy and error from
 * the base class, isLoggedIn on success and isPolling while waiting. handleLogin is the shared
 * last step and needs the authorisationId that authorize stores in the repository. stopPolling
 * cancels the loop that startPolling begins.
 */
package nl.valvivel.course_app.onboarding

import android.text.TextUtils
import android.util.Patterns

import androidx.lifecycle.MutableLiveData

import com.microsoft.appcenter.AppCenter

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import nl.valvivel.course_app.api.model.AuthorizeResult
import nl.valvivel.course_app.api.model.LoginResult
import nl.valvivel.course_app.api.model.StudentLogin
import nl.valvivel.hse.architecture.BaseViewModel
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.architecture.injector

import retrofit2.HttpException

import timber.log.Timber

class AuthorizeViewModel : BaseViewModel() {

    private val authorizationRepository = injector.authorizationRepository()
    val isLoggedIn = MutableLiveData<Boolean>()
    val isPolling = MutableLiveData<Boolean>()
    private var pollingJob: Job? = null

    /**
     * Returns false only for a malformed address; true means the background flow has started, not
     * that login succeeded.
     */
    fun login(email: String): Boolean {

        showBusy.value = true

        val trimmedEmail = email.trim()
        if (!validEmailAddress(trimmedEmail)) {
            showBusy.value = false
            error.value = ErrorCodes.ERROR_INVALID_EMAIL
            return false
        }

        launch {

            // A stored authorization id lets a returning device skip authorization. With an id, a
            // failed login sets UNKNOWN_ERROR but still falls through to authorize.
            val loginSucceed = handleLogin(trimmedEmail)
            if (loginSucceed) {
                return@launch
            }

            // A null result means authorize has already cleared busy and set an error.
            val authenticationResult = authorize(trimmedEmail) ?: return@launch
            if (!authenticationResult.isValidated) {
                // Start polling
                startPolling(trimmedEmail, authenticationResult.id, authenticationResult.deviceId)
            } else {
                // Login
                handleLogin(trimmedEmail)
                // handleLogin clears busy only on success, so this also covers a failed login.
                showBusy.value = false
            }

        }
        return true
    }

    private suspend fun handleLogin(email: String): Boolean {

        // With no id the method returns false without a request and without setting an error.
        val authorizationId = authorizationRepository.authorisationId
            ?: return false
        val installId = AppCenter.getInstallId().get().toString()

        try {
            val deferred: Deferred<LoginResult> = api.login(
                StudentLogin(
                    authorizationId,
                    installId,
                    email
                )
            )
            val loginResult = deferred.await()
            authorizationRepository.accessToken = loginResult.token
            isLoggedIn.value = true
            showBusy.value = false
            return true

        } catch (e: Throwable) {
            error.value = ErrorCodes.UNKNOWN_ERROR
        }
        return false
    }

    private fun startPolling(email: String, id: String, deviceId: String) {
        showBusy.value = false
        isPolling.value = true

        // Runs until the device is validated or the job is cancelled; failed requests are logged
        // and retried, with 3000 ms between attempts.
        pollingJob = launch {
            while (true) {
                try {

                    val deferred = api.authorizeDevice(id, deviceId)
                    val authenticationResult = deferred.await().authorizeResult
                    if (authenticationResult.isValidated) {
                        Timber.d("VALIDATED!")
                        // The loop ends whatever handleLogin returns, and isPolling stays true
                        // until stopPolling runs.
                        handleLogin(email)
                        break
                    } else {
                        Timber.d("not yet validated...")
                    }
                } catch (t: Throwable) {
                    Timber.e(t)
                }
                delay(3000)
            }
        }
    }

    private suspend fun authorize(trimmedEmail: String): AuthorizeResult? {
        try {
            val deferred: Deferred<AuthorizeResult> = api.authorize(
                trimmedEmail,
                AppCenter.getInstallId().get().toString()
            )

            val authenticationResult = deferred.await()
            // Storing the id lets handleLogin use it now and on later login calls.
            authorizationRepository.authorisationId = authenticationResult.id
            return authenticationResult

        } catch (e: HttpException) {

            showBusy.value = false
            // A 404 maps to ERROR_EMAIL_NOT_FOUND; any other HTTP code maps to UNKNOWN_ERROR.
            error.value = if (e.code() == 404) {
                ErrorCodes.ERROR_EMAIL_NOT_FOUND
            } else {
                ErrorCodes.UNKNOWN_ERROR
            }
            Timber.e(e)
        } catch (t: Throwable) {

            showBusy.value = false
            error.value = ErrorCodes.UNKNOWN_ERROR
            Timber.e(t)
        }
        return null
    }

    /**
     * Empty strings fail before the pattern is tried.
     */
    private fun validEmailAddress(emailAddress: String): Boolean =
        !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS
            .matcher(emailAddress).matches()

    /**
     * With no job running, this only sets isPolling to false.
     */
    internal fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
        isPolling.value = false
    }
}
